package com.telvinix.resourcesmanager;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.zip.GZIPInputStream;

/**
 * Used for file download operations. I use HttpUrlConnection to download file
 * in a separate thread. Before downloading I check out whether can download file in
 * GZIP format I provide InputStream to file streamable. Then am copying the
 * InputStream to target file.
 */
final class FileDownload {
	
	/**
	 * used as TAG for logging.
	 */
	static final String TAG = "TelvinixFileDownloader";
	/**
	 * this value is used in case if connection takes very long time.
	 */
	static final int CONNECT_TIMEOUT = 60000; // ms
	
	/**
	 * this value is used in case if we read from stream takes very long time.
	 */
	static final int READ_TIMEOUT = 60000; // ms
	
	/**
	 * used for generating Download state.
	 */
	DownloadState state;
	/**
	 * object used for synchronized state.
	 */
	Object mutex = new Object();
	/**
	 * used for setting file size. This field is used when we get file size by
	 * another thread.
	 */
	static volatile int fileSize;

	/**
	 * Access to connecting socket.
	 */
	HttpURLConnection conn;
	/**
	 * Whether download was canceled. If this is true, than downloading was
	 * canceled.
	 */
	boolean canceled;
	/**
	 * Used in {@link #getDownloadedLength()}, {@link #setDownloaded(long)} to
	 * get info about downloaded.
	 */
	long downloaded;
	/**
	 * used for setting length. I use {@link #getContentLength()} and
	 * {@link #setContentLength(long)} to get and set it.
	 */
	long contentLength;
	/**
	 * Target file to write to.
	 */
	File targetFile;
	/**
	 * Running download thread.
	 */
	Thread thread;

	/**
	 * Constructs instance. Performs null check for state.
	 * 
	 * @param state
	 *            related to this download process.
	 */
	private FileDownload(DownloadState state) {
		if (state == null)
			throw new NullPointerException();
		this.state = state;
	}

	/**
	 * Starts downloading process in new thread.
	 * 
	 * @param link
	 *            of the downloading file
	 * @param dir
	 *            in which downloaded file will be placed
	 * @param state
	 *            related to this download process
	 * @param canCompress
	 *            whether result file can be compressed by GZIP algorithm.
	 * @return instance of class which provides access to downloading process
	 * @throws IOException
	 */
	public static FileDownload startDownload(final String link, final File dir,
			DownloadState state, boolean canCompress) throws IOException {
		FileDownload fd = new FileDownload(state);
		fd.download(link, dir, canCompress);
		return fd;
	}

	/**
	 * Starts downloading process in new thread.
	 * 
	 * @param link
	 *            of the downloading file
	 * @param dir
	 *            in which downloaded file will be placed
	 * @param state
	 *            related to this download process
	 * @param canCompress
	 *            whether result file can be compressed by GZIP algorithm.
	 * @param targetFileName
	 *            name of target file
	 * @return instance of class which provides access to downloading process
	 * @throws IOException
	 */
	public static FileDownload startDownload(final String link, final File dir,
			DownloadState state, boolean canCompress, String targetFileName)
			throws IOException {
		FileDownload fd = new FileDownload(state);
		fd.download(link, dir, canCompress, targetFileName);
		return fd;
	}

	/**
	 * Gets file size from response header.
	 * 
	 * @param link
	 *            of the downloading file
	 * @return file size
	 */
	public static synchronized int getFileSize(final String link) {
		// This static field is shared by all calls, so they run one at a time. It is reset so that
		// a failed request returns 0. A server that reports no length gives -1.
		fileSize = 0;
		Thread fileSizeThread = new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					HttpURLConnection conn = openConnection(link);
					// getContentLength hides a failed connection as -1, so connect reports it first.
					conn.connect();
					fileSize = conn.getContentLength();
					conn.disconnect();
				} catch (Throwable e) {
				}
			}
		});
		fileSizeThread.start();
		try {
			// Waiting here makes the call blocking even though the request runs on another thread.
			// On interrupt, the current value is returned.
			fileSizeThread.join();
		} catch (InterruptedException e) {
		}
		return fileSize;
	}

	/**
	 * cancels downloading: sets the canceled flag, disconnects the socket so
	 * that blocking reads fail, then waits for the download thread to finish.
	 */
	public void cancel() {
		if (!isCanceled()) {
			synchronized (mutex) {
				canceled = true;
			}
			try {
				// conn stays null until the thread opens it. A NullPointerException from this call
				// lands in the catch. Disconnecting makes a blocking read throw, so the thread
				// ends.
				conn.disconnect();
			} catch (Exception e) {
				Utils.logWarn("Attempt to disconnect has failed.");
			}

			try {
				thread.join();
			} catch (InterruptedException e) {
			}
		}
	}

	/**
	 * Reset canceled state. Usually you need to call this method before
	 * resuming downloading process.
	 */
	public void resetCancel() {
		if (isCanceled()) {
			synchronized (mutex) {
				canceled = false;
			}
		}
	}

	/**
	 * @return returns {@link #targetFile} target file in which is writing
	 *         contents.
	 */
	public File getTargetFile() {
		return targetFile;
	}

	/**
	 * @return whether downloading process was canceled
	 */
	public boolean isCanceled() {
		synchronized (mutex) {
			return canceled;
		}
	}

	/**
	 * @return downloaded length. In case if target file already exist, than
	 *         will return this file's length.
	 */
	public long getDownloadedLength() {
		synchronized (mutex) {
			return downloaded;
		}
	}

	/**
	 * @return content length reported by the server.
	 */
	public long getContentLength() {
		synchronized (mutex) {
			return contentLength;
		}
	}

	/**
	 * starts downloading process from link.
	 * 
	 * @param link
	 *            downloading link
	 * @param canCompress
	 *            whether file can be compressed by GZIP algorithm
	 */
	public void resumeDownload(final String link, boolean canCompress) {
		startThread(link, canCompress);
	}

	/**
	 * Downloads file. Before downloading sets target file name.
	 * 
	 * @param link
	 *            of downloading file
	 * @param dir
	 *            is target directory
	 * @param canCompress
	 *            whether file can be compressed by GZIP algorithm
	 * @param targetFileName
	 *            target file name
	 * @throws IOException
	 */
	private void download(final String link, final File dir,
			boolean canCompress, String targetFileName) throws IOException {
		targetFile = new File(dir, targetFileName);
		// An existing file's length seeds the resume offset. It is 0 when the file is missing.
		setDownloaded(targetFile.length());
		startThread(link, canCompress);
	}

	/**
	 * Downloads file. Before downloading sets target file name.
	 * 
	 * @param link
	 *            of downloading file
	 * @param dir
	 *            is target directory
	 * @param canCompress
	 *            whether file can be compressed by GZIP algorithm
	 * @throws IOException
	 */
	private void download(final String link, final File dir,
			boolean canCompress) throws IOException {
		targetFile = new File(dir, link
				.substring(link.lastIndexOf('/') + 1));
		setDownloaded(targetFile.length());
		startThread(link, canCompress);
	}

	/**
	 * starts downloader thread. In downloader thread after obtaining inputstream
	 * depending on response header, we check output file. If output file exist we
	 * wull continue downloading from that point.
	 * 
	 * @param link
	 *            of downloading file
	 * @param canCompress
	 *            whether file can be compressed by GZIP algorithm
	 */
	private void startThread(final String link, boolean canCompress) {

		// A running download is stopped before a new one starts. The flag is reset so the new
		// thread is not seen as canceled.
		if (thread != null) {
			cancel();
			resetCancel();
			try {
				thread.join();
			} catch (InterruptedException e) {
			}
			thread = null;
		}
		
		thread = new Thread(new Runnable() {
			@Override
			public void run() {
				thread.setName("DownloadThread");
				try {
					conn = openConnection(link);
					// Identity keeps the reported length in raw bytes, so it can be compared with
					// the length of the file on disk.
					conn.setRequestProperty("Accept-Encoding", "identity");
					state.startDownload(conn.getContentLength());
					// An existing non-empty file means resume. A first request reads the server
					// length, then the connection is closed and reopened with headers set for the
					// case found.
					if (targetFile.exists()) {
						setDownloaded(targetFile.length());
						if (getDownloadedLength() > 0) {
							
							setContentLength(conn.getContentLength());
							conn.disconnect();
							// Equal sizes mean the file is already whole, so nothing more is read.
							// For example, 5000 bytes on disk and 5000 reported ends here.
							if (downloaded == contentLength) {
								state.downloadComplete();
								return;
							}
							conn = openConnection(link);
							conn.setRequestProperty("Accept-Encoding", "identity");
							if (downloaded < contentLength) {
								// The server sends only the missing tail, for example
								// "bytes=3000-" when 3000 of 5000 bytes are on disk, and
								// copyInputStream appends it.
								conn.setRequestProperty("Range", "bytes="+downloaded+"-");
							} else {
								// A local file longer than the server copy cannot be resumed. Zero
								// makes copyInputStream overwrite it from the start.
								setDownloaded(0);
								if (canCompress)
									conn.setRequestProperty("Accept-Encoding", "gzip");
							}
						}
					} else {
						if (canCompress) {
							// The length is read from an uncompressed response first, because the
							// gzip response that follows reports its compressed size. Progress is
							// counted in decompressed bytes.
							setContentLength(conn.getContentLength());
							conn.disconnect();
							conn = openConnection(link);
							conn.setRequestProperty("Accept-Encoding", "gzip");
						} else {
							// After download(), downloaded is 0 here, because File.length()
							// returns 0 for a missing file.
							setContentLength(conn.getContentLength()+downloaded);
						}
					}

					
					InputStream in = conn.getInputStream();
					// A server that ignores the Range request sends the whole body, which replaces
					// the file.
					if (conn.getResponseCode() != HttpURLConnection.HTTP_PARTIAL)
						setDownloaded(0);
					String encoding = conn.getContentEncoding();
					// Any encoding other than gzip is rejected. The exception reaches the generic
					// branch, which reports it.
					if (encoding != null) {
						if (encoding.equals("gzip")) {
							in = new GZIPInputStream(in);
						} else {
							throw new Exception("Undefined compression: "
									+ encoding);
						}
					}

					copyInputStream(new BufferedInputStream(in));
					if (!isCanceled())
						state.downloadComplete();
				} catch (SocketTimeoutException e) {
					state.downloadError("Connect timeout");
				} catch (UnknownHostException e) {
					state.downloadError(R.string.no_wifi_connection);
				} catch (ConnectException e) {
					state.downloadError(R.string.no_wifi_connection);
				} catch (Exception e) {
					// other errors are reported unless the download was canceled
					if (isCanceled())
						return;
					state.downloadError(e.getMessage());
				} finally {
					// This runs on every exit, including the early return for a complete file.
					if (conn != null)
						conn.disconnect();
				}
			}
		});
		thread.start();
	}

	/**
	 * set's downloading byte count.
	 * 
	 * @param size downloaded contents size. 
	 */
	private void setDownloaded(long size) {
		synchronized (mutex) {
			downloaded = size;
		}
	}

	/**
	 * sets downloading content's length.
	 * 
	 * @param length 
	 */
	private void setContentLength(long length) {
		synchronized (mutex) {
			contentLength = length;
		}
	}

	/**
	 * regular method for opening connection.
	 * 
	 * @param link to be obtained HttpUrlConnection
	 * @return output connection to be read from.
	 * @throws IOException
	 */
	private static HttpURLConnection openConnection(final String link)
			throws IOException {
		URL url = new URL(link);
		HttpURLConnection c = (HttpURLConnection) url.openConnection();
		c.setDoInput(true);
		c.setConnectTimeout(CONNECT_TIMEOUT);
		c.setReadTimeout(READ_TIMEOUT);
		return c;
	}

	/**
	 * copies data from input stream to {@link #targetFile} target file.
	 * 
	 * @param in input stream which will be written to file.
	 * @throws IOException
	 */
	private void copyInputStream(InputStream in) throws IOException {
		// Append only when bytes were already counted, which matches the Range request. Zero
		// truncates the file.
		FileOutputStream out = new FileOutputStream(targetFile, downloaded != 0);

		try {
			byte[] buffer = new byte[8192];
			int len;

			while (!isCanceled() && (len = in.read(buffer)) >= 0) {
				// This counts bytes after decompression, so the total matches contentLength read
				// from the identity response.
				setDownloaded(downloaded + len);
				out.write(buffer, 0, len);
				state.downloadProgress(downloaded, contentLength);
			}
		} catch (SocketTimeoutException e) {
			// The rethrown plain IOException is not a SocketTimeoutException, so the thread
			// handles it in its generic branch.
			throw new IOException("Read timeout");
		} finally {
			out.close();
		}
	}

	/**
	 * Should be implemented in order to get progress information from
	 * downloader class.
	 * 
	 */
	public interface DownloadState {

		/**
		 * Called when download was finished.
		 */
		void downloadComplete();

		/**
		 * called periodically during downloading process.
		 * 
		 * @param downloaded data
		 * @param length input content length
		 */
		void downloadProgress(long downloaded, long length);

		/**
		 * starts downloading new file.
		 * 
		 * @param length of given file
		 */
		void startDownload(long length);

		/**
		 * called when error occurred during download process.
		 * 
		 * @param error message
		 */
		void downloadError(String error);

		/**
		 * called whe error occurred during download process.
		 * 
		 * @param resId error resourse id.
		 */
		void downloadError(int resId);
	}
}
