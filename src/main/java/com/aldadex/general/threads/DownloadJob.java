/*
 * Downloads one file over HTTP into a project's storage folder and reports the outcome through
 * OnDownloadListener. onRun blocks on a synchronous client, so the response callbacks run before
 * onRun returns. It skips the write when the server's Last-Modified is not newer than the local
 * file, unless forced. The body goes to a "_temp" file and is checked for size and, for .plist or
 * .json, against the expected hash. It is then moved over the real file, stamped with the server
 * time, and handed to appState for parsing.
 */
package com.aldadex.general.threads;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.aldadex.general.global.Global;
import com.aldadex.general.helper.LogHelper;
import com.aldadex.general.http.DateParseException;
import com.aldadex.general.http.DateUtils;
import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;
import com.google.common.hash.HashCode;
import com.google.common.hash.Hashing;
import com.google.common.io.Files;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.SyncHttpClient;

import cz.msebera.android.httpclient.Header;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.util.Date;

public class DownloadJob extends Job{

	private final String TAG = "DownloadJob";
	
	/**
	 * Holds the absolute address after the constructors rewrite it; only values starting with
	 * "http" are fetched.
	 */
	private String url;
	/**
	 * Last path segment of the url as passed, taken before any prefix is added;
	 * "/data/items.plist" gives "items.plist", while "items.json" has no slash and gives
	 * "untitled.txt".
	 */
	private String fileName;
	private String projectName;
	private Global appState;
	private OnDownloadListener mDownloadListener;
	/**
	 * When true, the Last-Modified comparison is bypassed and the body is always written.
	 */
	private boolean forceDownload = false;

	/**
	 * Used only to build the address for relative urls when fromAtlas is set.
	 */
	private String atlasId;
	/**
	 * Expected lowercase hex digest; null or empty disables the SHA-256 check.
	 */
	private String sha256;
	private String md5;
	private boolean fromAtlas;

	protected DownloadJob(Params params) {
		super(params);
	}
	
	/**
	 * Leaves the url unchanged and sets no listener, so a relative url ends in onDownloadFailed
	 * being skipped silently, with nothing reported.
	 */
	public DownloadJob(String url, String projectName, Global appState) {
		super(new Params(10).requireNetwork());

		this.url = url;
		this.projectName = projectName;
		if (this.url.contains("/"))
			this.fileName = this.url.substring(this.url.lastIndexOf("/") + 1);
		else
			this.fileName = "untitled.txt";

		this.appState = appState;
	}
	
	public DownloadJob(String url, String projectName, Global appState, OnDownloadListener onDownloadListener, int priority) {
		// Tags the job with the project name, unlike the other public constructors.
		super(new Params(priority).requireNetwork().addTags(projectName));

		this.url = url;
		this.projectName = projectName;
		if (this.url.contains("/"))
			this.fileName = this.url.substring(this.url.lastIndexOf("/") + 1);
		else
			this.fileName = "untitled.txt";

		this.appState = appState;

		// Only a leading-slash url is prefixed here; "items.json" stays relative and later fails
		// the "http" test in onRun.
		if (url.startsWith("/")) {
            this.url = "https://www.projecthost.example/servers/" + projectName + url;
        }
		
		mDownloadListener = onDownloadListener;
	}

	public DownloadJob(
			String url, String projectName, String atlasId, boolean forceDownload, String sha256, String md5, boolean fromAtlas, Global appState, OnDownloadListener onDownloadListener, int priority
	) {
		super(new Params(priority).requireNetwork());

		LogHelper.debug(TAG, "Adding download job with atlasId: " + atlasId + ", url: " + url);

		this.url = url;
		this.projectName = projectName;
		this.atlasId = atlasId;
		this.forceDownload = forceDownload;
		this.sha256 = sha256;
		this.md5 = md5;
		this.fromAtlas = fromAtlas;

		if (this.url.contains("/"))
			this.fileName = this.url.substring(this.url.lastIndexOf("/") + 1);
		else
			this.fileName = "untitled.txt";

		this.appState = appState;

		// Maps a relative url to a project base: "/a.json" is appended as is, while "a.json" gets
		// a "/" inserted first so both yield ".../a.json".
		if (this.url.startsWith("/")) {
			if (fromAtlas) {
				this.url = "https://atlasstore.example/projects/" + atlasId + url;
			} else {
				this.url = "https://www.projecthost.example/servers/" + projectName + url;
			}
		} else if (!this.url.startsWith("http")) {
			if (fromAtlas) {
				this.url = "https://atlasstore.example/projects/" + atlasId + "/" + url;
			} else {
				this.url = "https://www.projecthost.example/servers/" + projectName + "/" + url;
			}
		}

		mDownloadListener = onDownloadListener;
	}


	@Override
	public void onAdded() {
	}

	@Override
	public void onRun() throws Throwable {
		// Any url that is empty or not absolute goes straight to onDownloadFailed without a
		// request.
		if (this.url.length() != 0 && this.url.startsWith("http")) {
			
			LogHelper.debug(TAG, "-----Download start: " + this.fileName + ", url: " + this.url);

			// A SyncHttpClient runs the handler on this thread, so onRun does not return until
			// onSuccess or onFailure has finished.
			SyncHttpClient client = new SyncHttpClient(false, 80, 443);
			client.get(this.url, new AsyncHttpResponseHandler() {

				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					LogHelper.debug(TAG, "-----Download Last-Modified: " + getLastModifiedFromHeaders(headers));
					try {
						
						String lastmodifiedStr = getLastModifiedFromHeaders(headers);
						
						LogHelper.debug(TAG, "-----Download lastModifiedStr: " + lastmodifiedStr);
						
						// Default of 1 ms past the epoch. A missing local file reports
						// lastModified 0, and 1 is after 0, so it still downloads. An existing
						// file with no header is treated as current unless forced.
						Date lastModified = new Date(1);

						if (lastmodifiedStr != null) {
							lastModified = DateUtils.parseDate(lastmodifiedStr);
							long lastmodifiedvalue = lastModified.getTime();
						}
						
						String rootFolderPath = appState.getStoragePath(projectName);
						File dirs = new File(rootFolderPath);
						// Ensures the project folder exists before the File below is compared and
						// later replaced.
						dirs.mkdirs();
						File file = new File(rootFolderPath, fileName);

						long fileDateVal = file.lastModified();
						Date fileDateObj = new Date(fileDateVal);

						LogHelper.debug(TAG, "----Download fileName: " + fileName + ", fileDate: "
								+ fileDateObj + ", onlineDate: "
								+ lastModified + ", onlineDate.after(fileDate): "
								+ lastModified.after(fileDateObj)+ ", forced: "+forceDownload);
						
						// For example, server time 10:05 against a local stamp of 10:00 proceeds;
						// an equal stamp goes to onAlreadyLatestVersion.
						if (forceDownload || lastModified.after(fileDateObj)) {
							
							String filename = fileName;

							if (statusCode >= 200 && statusCode < 300) {

								// Writing to a side file keeps the existing copy intact until
								// every check has passed.
								String tempFileName = filename + "_temp";
								FileOutputStream outFilePointer = appState.getFileOutputStream(tempFileName, projectName);
								ByteArrayInputStream inFilePointer = new ByteArrayInputStream(responseBody);

								// A missing Content-Length yields 0, and the size check below is
								// then skipped.
								long expectedFileSize = getContentLengthFromHeaders(headers);

								byte[] buf = new byte[4096];

								// read in a chunk
								int len;

								while ((len = inFilePointer.read(buf)) != -1) {
									outFilePointer.write(buf, 0, len);
								}

								outFilePointer.flush();
								outFilePointer.close();

								File tempFile = appState.getFile(tempFileName, projectName);
								long downloadedSize = tempFile.length();
								boolean SHA256HashMatched = true;

								// Only .plist bodies are checked against sha256; Guava's
								// HashCode.toString gives lowercase hex, so the match is
								// case-sensitive.
								if (filename.endsWith(".plist")) {
									HashCode sha256Hash;
									sha256Hash = Files.asByteSource(tempFile).hash(Hashing.sha256());
									LogHelper.debug(TAG, "----Download SHA256 Hash, file: " + filename + ", hash: " + sha256Hash.toString());
									LogHelper.debug(TAG, "----Download SHA256 Hash, server: " + filename + ", hash: " + sha256);
									if (sha256 != null && sha256.length() > 0) {
										SHA256HashMatched = sha256Hash.toString().equals(sha256);
									}
									LogHelper.debug(TAG, "----Download SHA256 Hash matches: " + SHA256HashMatched);
								}

								boolean MD5HashMatched = true;

								// Only .json bodies are checked against md5, with the same
								// null-or-empty bypass as above.
								if (filename.endsWith(".json")) {
									HashCode md5Hash;
									md5Hash = Files.asByteSource(tempFile).hash(Hashing.md5());
									LogHelper.debug(TAG, "----Download MD5 Hash, file: " + filename + ", hash: " + md5Hash.toString());
									LogHelper.debug(TAG, "----Download MD5 Hash, server: " + filename + ", hash: " + md5);
									if (md5 != null && md5.length() > 0) {
										MD5HashMatched = md5Hash.toString().equals(md5);
									}
									LogHelper.debug(TAG, "----Download MD5 Hash matches: " + MD5HashMatched);
								}

								// If any check fails, the temp file is removed and the listener
								// is told of the failure.
								if ((expectedFileSize == 0 || expectedFileSize == downloadedSize) && SHA256HashMatched && MD5HashMatched) {
									// renameTo can fail, for example when the target exists on
									// some file systems. The fallback copies the bytes over and
									// then removes the temp file.
									boolean fileRenamed = tempFile.renameTo(file);
									LogHelper.debug(TAG, "----Download, file renamed: " + fileRenamed);
									if (!fileRenamed) {
										LogHelper.debug(TAG, "----Download, forcing overwrite: " + filename);
										FileInputStream fileInputStream = appState.getFileInputStream(tempFileName, projectName);
										FileOutputStream fileOutputStream = appState.getFileOutputStream(filename, projectName);
										appState.copyFile(fileInputStream, fileOutputStream);
										fileInputStream.close();
										fileOutputStream.flush();
										fileOutputStream.close();
										tempFile.delete();
									}
									// Stamping the server time onto the file makes the next run's
									// after() comparison report it as current.
									appState.getFile(filename, projectName).setLastModified(lastModified.getTime());

									if (filename.contains(".plist")) {
										LogHelper.debug(TAG, "----Download Will parse: " + filename);
										// Queues a separate job that parses the stored file; the
										// download itself does not wait for parsing.
										appState.addParseJob(filename, projectName);
									}

									if (filename.contains(".json")) {
										LogHelper.debug(TAG, "----Download Will parse: " + filename);
										appState.addParseJob(filename, projectName);
									}

									if (mDownloadListener != null) mDownloadListener.onDownloaded();
								} else {
									tempFile.delete();
									if (mDownloadListener != null) mDownloadListener.onDownloadFailed();
								}

							}

						} else {
							if (mDownloadListener != null) mDownloadListener.onAlreadyLatestVersion();
						}
					} catch (MalformedURLException e) {
						if (mDownloadListener != null) mDownloadListener.onDownloadFailed();
						e.printStackTrace();
					} catch (ProtocolException e) {
						if (mDownloadListener != null) mDownloadListener.onDownloadFailed();
						e.printStackTrace();
					} catch (IOException e) {
						if (mDownloadListener != null) mDownloadListener.onDownloadFailed();
						e.printStackTrace();
					} catch (DateParseException e) {
						if (mDownloadListener != null) mDownloadListener.onDownloadFailed();
						e.printStackTrace();
					}
				}

				// Network and HTTP errors end here and are reported to the listener. onRun does
				// not throw, so the queue treats the job as done.
				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
						Throwable error) {
					if (mDownloadListener != null) mDownloadListener.onDownloadFailed();
				}
			});
		} else {
			if (mDownloadListener != null) mDownloadListener.onDownloadFailed();
		}

	}

	@Override
	protected RetryConstraint shouldReRunOnThrowable(@NonNull Throwable t, int runCount, int maxRunCount) {
		return null;
	}

	@Override
	protected void onCancel(int reason, @Nullable Throwable t) {
		
		LogHelper.debug(TAG, "----Download Job was cancelled, reason: " + reason);
		
	}
	
	/**
	 * The header name matches case-insensitively, and the first match wins. Returns null when the
	 * header is absent or headers is null.
	 */
	private static String getLastModifiedFromHeaders(Header[] headers) {

        if (headers == null)
            return null;

        for (int index = 0; index < headers.length; ++index) {

            Header header = headers[index];

            if (header.getName().equalsIgnoreCase("Last-Modified")) {
                return header.getValue();
            }
        }

        return null;
    }
	
	
	/**
	 * Returns 0 when headers is null or has no Content-Length. The value is parsed with
	 * Long.parseLong, and a non-numeric value throws NumberFormatException.
	 */
	private static long getContentLengthFromHeaders(Header[] headers) {

        if (headers == null)
            return 0;

        for (int index = 0; index < headers.length; ++index) {

            Header header = headers[index];

            if (header.getName().equalsIgnoreCase("Content-Length")) {
                return Long.parseLong(header.getValue());
            }
        }

        return 0;
    }
	
	/**
	 * Callbacks run on the job's worker thread, not the UI thread.
	 */
	public interface OnDownloadListener {
		
		public void onDownloaded();
		
		public void onDownloadFailed();

		public void onAlreadyLatestVersion();
		
	}

}
