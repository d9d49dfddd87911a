/*
 * Runs FileDownload against a local HttpServer that serves a fixed 5000-byte pattern. The tests
 * cover plain and renamed downloads, resuming a partial file, skipping a complete file, gzip
 * bodies, connection and HTTP errors, and cancel followed by resume. Each test waits on the
 * download's thread or on State's latches, then checks the file bytes, the requests logged in
 * mRequests and the events State recorded. The handler picks its behaviour from the path prefix
 * and the request headers. A complete file needs just one request, and every body request follows
 * one earlier request, which is why the index checks use 1, 3 and 2.
 */
package com.telvinix.resourcesmanager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FileDownloadTest {

	@Rule
	public TemporaryFolder mFolder = new TemporaryFolder();

	/**
	 * Filled in setUp with i*31 truncated to a byte (index 9 gives 279 - 256 = 23), so a wrong
	 * offset shows up as wrong content.
	 */
	private final byte[] mData = new byte[5000];
	/**
	 * Synchronized because the server adds requests from pool threads while the test thread reads
	 * them.
	 */
	private final List<String> mRequests = Collections.synchronizedList(new ArrayList<String>());
	private HttpServer mServer;
	private String mBase;

	/** Records what reaches the DownloadState; done counts down at complete or error. */
	static class State implements FileDownload.DownloadState {
		final List<String> events = Collections.synchronizedList(new ArrayList<String>());
		final CountDownLatch done = new CountDownLatch(1);
		/**
		 * Released once progress reaches 2000 bytes, the chunk that /slow/ sends before it starts
		 * pausing.
		 */
		final CountDownLatch halfway = new CountDownLatch(1);
		/**
		 * volatile because progress arrives on the download thread; a null value means
		 * downloadProgress was never called.
		 */
		volatile String lastProgress;

		public void downloadComplete() {
			events.add("complete");
			done.countDown();
		}

		public void downloadProgress(long downloaded, long length) {
			// Only the last report is kept, so tests compare the final downloaded/length pair,
			// such as 5000/5000.
			lastProgress = downloaded + "/" + length;
			if (downloaded >= 2000) {
				halfway.countDown();
			}
		}

		public void startDownload(long length) {
			events.add("start " + length);
		}

		public void downloadError(String error) {
			events.add("error " + error);
			done.countDown();
		}

		public void downloadError(int resId) {
			events.add("error " + resId);
			done.countDown();
		}

		/**
		 * Fails the test unless complete or an error arrives within 10 seconds.
		 */
		void await() throws InterruptedException {
			assertTrue(done.await(10, TimeUnit.SECONDS));
		}
	}

	/**
	 * Serves mData at any path; honours "Range: bytes=N-" and gzip. Under /slow/ a request without a
	 * Range sends 2000 bytes, then 100 bytes every 50 ms; /whole/ ignores the Range; /missing/ is 404.
	 */
	@Before
	public void setUp() throws IOException {
		for (int i = 0; i < mData.length; i++) {
			mData[i] = (byte) (i * 31);
		}
		mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// A cached pool lets the slow handler sleep without holding up other requests.
		mServer.setExecutor(Executors.newCachedThreadPool());
		mServer.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				String path = exchange.getRequestURI().getPath();
				// Dropping the Range for /whole/ makes that path answer 200 with the full body, as
				// a server without range support would.
				String range = path.startsWith("/whole/") ? null : exchange.getRequestHeaders().getFirst("Range");
				String encoding = exchange.getRequestHeaders().getFirst("Accept-Encoding");
				mRequests.add(exchange.getRequestURI().getPath() + " range=" + range + " encoding=" + encoding);
				// Stripping every non-digit turns "bytes=3000-" into 3000; every range the tests
				// assert is open-ended like this.
				int from = range == null ? 0 : Integer.parseInt(range.replaceAll("\\D", ""));
				OutputStream out = exchange.getResponseBody();
				try {
					if (path.startsWith("/missing/")) {
						exchange.sendResponseHeaders(404, -1);
					} else if ("gzip".equals(encoding)) {
						exchange.getResponseHeaders().set("Content-Encoding", "gzip");
						// A length of 0 makes the exchange send a chunked body of unknown size.
						// The whole file is compressed, and any Range is ignored.
						exchange.sendResponseHeaders(200, 0);
						out = new GZIPOutputStream(out);
						out.write(mData);
					} else if (range == null && exchange.getRequestURI().getPath().startsWith("/slow/")) {
						// Announces all 5000 bytes and sends 2000 at once, then sends the other
						// 3000 in 30 chunks of 100, with a 50 ms pause before each (about 1.5 s in
						// all).
						exchange.sendResponseHeaders(200, mData.length);
						out.write(mData, 0, 2000);
						for (int i = 2000; i < mData.length; i += 100) {
							// Flushing before each pause lets the client see progress while the
							// response is still open.
							out.flush();
							Thread.sleep(50);
							out.write(mData, i, 100);
						}
					} else {
						// With a Range starting at 3000, the answer is 206 with the last 2000
						// bytes; without a Range, it is 200 with all 5000.
						exchange.sendResponseHeaders(range == null ? 200 : 206, mData.length - from);
						out.write(mData, from, mData.length - from);
					}
					// Closing the stream ends the body, and for gzip it also writes the trailer.
					out.close();
				} catch (Exception e) {
					// Any failure, such as a write after the client has gone, only closes the
					// exchange.
					exchange.close();
				}
			}
		});
		mServer.start();
		mBase = "http://127.0.0.1:" + mServer.getAddress().getPort();
	}

	@After
	public void tearDown() {
		// Stopped with no delay, so each test gets a fresh server.
		mServer.stop(0);
	}

	private File dir() {
		return mFolder.getRoot();
	}

	@Test
	public void downloadsIntoDirUnderTheLinksNameOrTheTargetName() throws Exception {
		State state = new State();
		// Joining the download's thread waits for it to finish, so the events and the file are
		// final.
		FileDownload.startDownload(mBase + "/files/data.bin", dir(), state, false).thread.join();
		assertArrayEquals(mData, Files.readAllBytes(new File(dir(), "data.bin").toPath()));
		// The start event carries the 5000-byte length from the server, and complete follows with
		// no error.
		assertEquals(Arrays.asList("start 5000", "complete"), state.events);
		assertEquals("5000/5000", state.lastProgress);

		state = new State();
		// The extra argument names the target file instead of the last segment of the link's path.
		FileDownload download = FileDownload.startDownload(mBase + "/files/data.bin", dir(), state, false, "renamed.bin");
		download.thread.join();
		assertEquals(new File(dir(), "renamed.bin"), download.getTargetFile());
		assertArrayEquals(mData, Files.readAllBytes(download.getTargetFile().toPath()));
	}

	@Test
	public void resumesAPartialFileAndOverwritesALongerOne() throws Exception {
		File target = new File(dir(), "data.bin");
		// A correct 3000-byte prefix, so the download should ask for bytes=3000- and append the
		// last 2000 bytes.
		Files.write(target.toPath(), Arrays.copyOf(mData, 3000));
		State state = new State();
		FileDownload.startDownload(mBase + "/files/data.bin", dir(), state, false).thread.join();
		assertArrayEquals(mData, Files.readAllBytes(target.toPath()));
		// Index 1 is this download's body request; index 0 is the request that comes before it.
		assertEquals("/files/data.bin range=bytes=3000- encoding=identity", mRequests.get(1));
		// Progress counts the whole file, so it ends at 5000/5000, not 2000/2000.
		assertEquals("5000/5000", state.lastProgress);

		// At 6000 bytes, the file is longer than the 5000 served, so no Range is sent and the body
		// replaces the file.
		Files.write(target.toPath(), new byte[6000]);
		state = new State();
		FileDownload.startDownload(mBase + "/files/data.bin", dir(), state, false).thread.join();
		assertArrayEquals(mData, Files.readAllBytes(target.toPath()));
		// Index 3 is the second request of the second download.
		assertEquals("/files/data.bin range=null encoding=identity", mRequests.get(3));

		// A server that ignores the Range sends the whole body, which replaces the partial file.
		Files.write(target.toPath(), Arrays.copyOf(mData, 3000));
		// The server ignores the Range and answers 200, so the file must end at exactly 5000
		// bytes, not 3000 + 5000.
		FileDownload.startDownload(mBase + "/whole/data.bin", dir(), new State(), false).thread.join();
		assertArrayEquals(mData, Files.readAllBytes(target.toPath()));
	}

	@Test
	public void aWholeFileCompletesWithoutReadingTheBody() throws Exception {
		// With all 5000 bytes already on disk, the download completes after its first request and
		// never fetches a body.
		Files.write(new File(dir(), "data.bin").toPath(), mData);
		State state = new State();
		FileDownload.startDownload(mBase + "/files/data.bin", dir(), state, false).thread.join();
		assertEquals(Arrays.asList("start 5000", "complete"), state.events);
		// downloadProgress was never called, because no body was read.
		assertEquals(null, state.lastProgress);
		assertEquals(1, mRequests.size());
	}

	@Test
	public void gzipBodyIsTakenAndCountedDecompressed() throws Exception {
		State state = new State();
		// true asks for gzip, so the server sends a compressed body with no declared length.
		FileDownload.startDownload(mBase + "/files/data.bin", dir(), state, true).thread.join();
		assertEquals("/files/data.bin range=null encoding=gzip", mRequests.get(1));
		assertArrayEquals(mData, Files.readAllBytes(new File(dir(), "data.bin").toPath()));
		// Progress is counted in decompressed bytes, so the final report is still 5000/5000.
		assertEquals("5000/5000", state.lastProgress);
	}

	@Test
	public void failedRequestsReportAnErrorAndSizeZero() throws Exception {
		// Binding a socket and then closing it gives a local port that nothing listens on, so the
		// connection is refused.
		ServerSocket socket = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"));
		String refused = "http://127.0.0.1:" + socket.getLocalPort() + "/files/data.bin";
		socket.close();

		State state = new State();
		FileDownload.startDownload(refused, dir(), state, false);
		state.await();
		// A refused connection ends with the no_wifi_connection resource id as the last event.
		assertEquals("error " + R.string.no_wifi_connection, state.events.get(state.events.size() - 1));

		state = new State();
		FileDownload.startDownload(mBase + "/missing/data.bin", dir(), state, false);
		state.await();
		// A 404 must still end in an error, but the exact form of the error is not checked.
		assertTrue(state.events.get(state.events.size() - 1).startsWith("error "));
		// getFileSize gives 0 when the request fails and the served length when it succeeds.
		assertEquals(0, FileDownload.getFileSize(refused));
		assertEquals(5000, FileDownload.getFileSize(mBase + "/files/data.bin"));
	}

	@Test
	public void cancelStopsADownloadAndResumeFinishesIt() throws Exception {
		State state = new State();
		String link = mBase + "/slow/data.bin";
		FileDownload download = FileDownload.startDownload(link, dir(), state, false);
		// Waits until at least 2000 bytes have arrived, the point where /slow/ starts trickling,
		// so the cancel lands mid-body.
		assertTrue(state.halfway.await(10, TimeUnit.SECONDS));

		download.cancel();
		assertTrue(download.isCanceled());
		// After the cancel, only the start event is recorded, with neither complete nor an error.
		assertEquals(Arrays.asList("start 5000"), state.events);
		// This partial length becomes the start of the Range that the resume sends.
		long partial = download.getTargetFile().length();
		assertTrue(partial < mData.length);

		download.resetCancel();
		// Continues into the same target with gzip off. /slow/ only trickles when no Range is
		// sent, so the rest arrives at once.
		download.resumeDownload(link, false);
		download.thread.join();
		// Index 2 follows the first download's two requests, so the resume's first request already
		// carries the range.
		assertEquals("/slow/data.bin range=bytes=" + partial + "- encoding=identity", mRequests.get(2));
		assertArrayEquals(mData, Files.readAllBytes(download.getTargetFile().toPath()));
	}
}
