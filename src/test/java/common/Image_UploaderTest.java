/*
 * Runs Image_Uploader against a local JDK HttpServer on a free port. The server records each
 * request's method, query, body and content type, and answers from a queue of canned replies,
 * falling back to "1\nok" once the queue is empty. The uploader reports its result through a
 * Handler on the main looper, which copies the message into got[0] for the tests to poll. One test
 * checks the multipart body of a single upload; the other checks retries, the failure report and
 * an unreachable server.
 */
package common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import bnb.time.alerts.AppTest;

import static org.junit.Assert.*;

public class Image_UploaderTest extends AppTest {
	HttpServer http;
	final List<String> queries = Collections.synchronizedList(new ArrayList<>());
	final List<byte[]> bodies = Collections.synchronizedList(new ArrayList<>());
	final LinkedList<String> replies = new LinkedList<>();
	String contentType;
	final Message[] got = new Message[1];
	/**
	 * Message.obtain(msg) keeps a copy, because the looper recycles the original message after
	 * dispatch.
	 */
	final Handler handler = new Handler(Looper.getMainLooper(), msg -> { got[0] = Message.obtain(msg); return true; });

	@Before
	public void listen() throws Exception {
		// Port 0 lets the system choose a free port, which uploader() reads back to build the
		// upload URL.
		http = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		http.createContext("/upload", ex -> {
			contentType = ex.getRequestHeaders().getFirst("Content-Type");
			queries.add(ex.getRequestMethod() + " " + ex.getRequestURI().getRawQuery());
			bodies.add(ex.getRequestBody().readAllBytes());
			byte[] reply;
			// The server thread takes replies while the tests fill the queue, so access goes
			// through the list's lock.
			synchronized (replies) { reply = replies.isEmpty() ? "1\nok".getBytes() : replies.remove().getBytes(StandardCharsets.UTF_8); }
			ex.sendResponseHeaders(200, reply.length);
			ex.getResponseBody().write(reply);
			ex.close();
		});
		http.start();
	}

	@After
	public void close() { http.stop(0); }

	Image_Uploader uploader(Bitmap... bitmaps) {
		Image_Uploader up = new Image_Uploader(app, "p7", "http://localhost:" + http.getAddress().getPort() + "/upload");
		// Each image is named "photo" plus its index, and a null bitmap is accepted here as well.
		for (int i = 0; i < bitmaps.length; i++) up.Add(bitmaps[i], "photo" + i);
		return up;
	}

	@Test
	public void sendsEachImageAsMultipartJpeg() throws Exception {
		Bitmap photo = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		replies.add("1\n저장됨");
		uploader(photo).Upload(handler);
		waitFor(() -> got[0] != null);
		assertEquals(Image_Uploader.SUCCESE, got[0].what);
		// A reply of "1\n저장됨" gives SUCCESE with the text after the first line as obj.
		assertEquals("저장됨", got[0].obj);

		assertEquals(Arrays.asList("POST parameter=p7&name=photo0"), queries);
		assertEquals("multipart/form-data;boundary=*****", contentType);
		String head = "--*****\r\nContent-Disposition: form-data; name=\"uploadedfile\";filename=\"temp_image\"\r\n\r\n", tail = "\r\n--*****--\r\n";
		byte[] body = bodies.get(0);
		String text = new String(body, StandardCharsets.ISO_8859_1);
		assertTrue(text.startsWith(head));
		assertTrue(text.endsWith(tail));
		// The picture is decoded only from the bytes between the multipart head and tail, so the
		// body must be exactly head, JPEG and tail.
		Bitmap sent = BitmapFactory.decodeByteArray(body, head.length(), body.length - head.length() - tail.length());
		assertEquals(40, sent.getWidth());
		assertEquals(30, sent.getHeight());
	}

	@Test
	public void retriesThriceThenStopsAndReportsTheLastReply() throws Exception {
		Bitmap photo = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		// Six requests are made: the third is still for photo0, which succeeds on its third try
		// after "not a number" and "busy", and the sixth is for photo2. photo3 is never sent, and
		// the last reply "full" is what gets reported.
		replies.addAll(Arrays.asList("not a number", "0\nbusy", "1\nok", "0\nfull", "0\nfull", "0\nfull"));
		uploader(photo, null, photo, photo).Upload(handler);
		waitFor(() -> got[0] != null);
		assertEquals(Image_Uploader.FAIL, got[0].what);
		assertEquals("full", got[0].obj);
		assertEquals(6, queries.size());
		assertTrue(queries.get(2).endsWith("name=photo0"));
		assertTrue(queries.get(5).endsWith("name=photo2"));

		got[0] = null;
		// With the server stopped the connection fails, which the uploader reports as what -2.
		http.stop(0);
		uploader(photo).Upload(handler);
		waitFor(() -> got[0] != null);
		assertEquals(-2, got[0].what);
	}
}
