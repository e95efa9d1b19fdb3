/*
 * Each request goes through the same path: start() builds the server, and listen() binds one
 * socket per port it is given and runs an accept loop on the daemon pool. That loop hands each
 * connection to serve(), which parses the request line, headers and body into a Request, records
 * it in requests, and passes it to the current handler. A handler exception becomes a 500 text
 * answer. The default handler, answer(), sends /kas/ and /api/ paths to the shared Endpoints and
 * everything else to serveFile(), which reads files under www/HOST or builds a download list.
 * close() closes the bound sockets and stops the pool.
 */
package com.drarerio.sof2018.standin;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.Security;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.net.ServerSocketFactory;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the app's servers (every https://*.example host the code calls), on this machine:
 * http on 127.0.0.1:80 and https on 127.0.0.1:443, with a self-signed certificate that names
 * each host (stubs/standin/). The JVM running the app finds the hosts through
 * -Djdk.net.hosts.file=stubs/standin/hosts and trusts the certificate through
 * -Djavax.net.ssl.trustStore=stubs/standin/trust.p12, so the app's URLs stay as written.
 *
 * GET serves DATA/www/HOST/PATH with "Content-Length" and "Last-Modified" spelled exactly so
 * (DownloadJob matches them case-sensitively; the JDK's HttpServer would send "Content-length").
 * A downloadable_files.plist or .json that is not a file is built from the files of its folder.
 * The servlets (/kas/..., /api/projects/...) are answered by {@link Endpoints}. Plain JDK only,
 * one request per connection.
 */
public final class StandInServer implements AutoCloseable {

	public static final Path BASE = Paths.get("stubs");
	public static final Path DATA = BASE.resolve("data");

	public static final class Request {
		public String method, host, target;
		public boolean https;
		public final Map<String, String> headers = new LinkedHashMap<String, String>(); // names as sent
		public byte[] body = new byte[0];

		public String header(String name) {
			for (Map.Entry<String, String> e : headers.entrySet())
				if (e.getKey().equalsIgnoreCase(name)) return e.getValue();
			return null;
		}

		public String path() {
			int q = target.indexOf('?');
			// Turning "+" into %2B before decoding keeps a plus in a path as a plus, where
			// URLDecoder would make it a space: "/a+b.zip" decodes to "/a+b.zip", not "/a b.zip".
			return decode((q < 0 ? target : target.substring(0, q)).replace("+", "%2B"));
		}

		/** The query's and, for a form post, the body's parameters. */
		public Map<String, String> params() {
			Map<String, String> p = new LinkedHashMap<String, String>();
			int q = target.indexOf('?');
			if (q >= 0) form(target.substring(q + 1), p);
			String type = header("Content-Type");
			if (type != null && type.startsWith("application/x-www-form-urlencoded"))
				form(new String(body, StandardCharsets.UTF_8), p);
			return p;
		}

		private static void form(String s, Map<String, String> into) {
			for (String pair : s.split("&")) {
				if (pair.isEmpty()) continue;
				int eq = pair.indexOf('=');
				into.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
			}
		}

		@Override
		public String toString() {
			return method + " " + (https ? "https" : "http") + "://" + host + target;
		}
	}

	public static final class Response {
		public int status;
		public final Map<String, String> headers = new LinkedHashMap<String, String>(); // written exactly as spelled
		public byte[] body;

		public static Response of(int status, String contentType, byte[] body) {
			Response r = new Response();
			r.status = status;
			r.body = body;
			r.headers.put("Content-Type", contentType);
			r.headers.put("Content-Length", Integer.toString(body.length));
			return r;
		}

		public static Response text(int status, String contentType, String body) {
			return of(status, contentType + "; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
		}
	}

	public interface Handler {
		Response handle(Request r) throws IOException;
	}

	public final List<Request> requests = new CopyOnWriteArrayList<Request>();
	public final Endpoints endpoints;
	/** Answers every request; tests may wrap it. */
	public volatile Handler handler = new Handler() {
		@Override
		public Response handle(Request r) throws IOException {
			return answer(r);
		}
	};
	private final Path www;
	private final List<ServerSocket> sockets = new CopyOnWriteArrayList<ServerSocket>();
	private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
		Thread t = new Thread(r, "standin");
		t.setDaemon(true);
		return t;
	});

	private StandInServer(Path data) {
		data = data.toAbsolutePath().normalize();
		this.www = data.resolve("www");
		this.endpoints = new Endpoints(data.resolve("kas"));
	}

	/** Serves the data folder DATA (DATA/www, DATA/kas); port 0 leaves that one closed. */
	public static StandInServer start(Path data, int httpPort, int httpsPort) throws Exception {
		StandInServer s = new StandInServer(data);
		try {
			if (httpPort > 0) s.listen(ServerSocketFactory.getDefault(), httpPort, false);
			if (httpsPort > 0) s.listen(serverContext(BASE.resolve("standin/server.p12"), "changeit").getServerSocketFactory(), httpsPort, true);
		} catch (Exception e) {
			s.close();
			throw e;
		}
		return s;
	}

	/** stubs/data on 127.0.0.1:80 and :443. */
	public static StandInServer start() throws Exception {
		return start(DATA, 80, 443);
	}

	private static SSLContext serverContext(Path keystore, String password) throws Exception {
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (InputStream in = Files.newInputStream(keystore)) {
			ks.load(in, password.toCharArray());
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
		kmf.init(ks, password.toCharArray());
		SSLContext ctx = SSLContext.getInstance("TLS", tlsProvider());
		ctx.init(kmf.getKeyManagers(), null, null);
		return ctx;
	}

	/**
	 * Conscrypt when on the class path (under Robolectric), else SunJSSE. Once Robolectric has put
	 * Conscrypt first among the providers, SunJSSE's server handshake fails to initialise and the
	 * client waits until its read timeout.
	 */
	static Provider tlsProvider() {
		try {
			return (Provider) Class.forName("org.conscrypt.OpenSSLProvider").getConstructor().newInstance();
		} catch (ReflectiveOperationException | LinkageError e) {
			return Security.getProvider("SunJSSE");
		}
	}

	private void listen(ServerSocketFactory f, int port, boolean https) throws IOException {
		final ServerSocket ss = f.createServerSocket();
		ss.setReuseAddress(true);
		ss.bind(new InetSocketAddress("127.0.0.1", port), 50);
		sockets.add(ss);
		pool.execute(() -> {
			while (!ss.isClosed()) {
				try {
					final Socket c = ss.accept();
					pool.execute(() -> serve(c, https));
				} catch (IOException e) {
					if (!ss.isClosed()) e.printStackTrace();
				}
			}
		});
	}

	private void serve(Socket c, boolean https) {
		try (Socket sock = c) {
			sock.setSoTimeout(30000);
			InputStream in = new BufferedInputStream(sock.getInputStream());
			Request r = new Request();
			r.https = https;
			String[] line = readLine(in).split(" ", 3);
			if (line.length < 3) return;
			r.method = line[0];
			r.target = line[1];
			for (String h; !(h = readLine(in)).isEmpty(); ) {
				int colon = h.indexOf(':');
				if (colon > 0) r.headers.put(h.substring(0, colon).trim(), h.substring(colon + 1).trim());
			}
			String host = r.header("Host");
			// The port is stripped and the name lowercased, so a Host of "Files.Example:443" looks
			// up the folder www/files.example.
			r.host = host == null ? "" : host.replaceFirst(":\\d+$", "").toLowerCase(Locale.ROOT);
			if ("chunked".equalsIgnoreCase(r.header("Transfer-Encoding"))) r.body = readChunked(in);
			else if (r.header("Content-Length") != null) r.body = readN(in, Integer.parseInt(r.header("Content-Length")));
			requests.add(r);
			Response rsp;
			try {
				rsp = handler.handle(r);
			} catch (Exception e) {
				rsp = Response.text(500, "text/plain", e.toString());
			}
			OutputStream out = sock.getOutputStream();
			StringBuilder head = new StringBuilder("HTTP/1.1 ").append(rsp.status).append(' ').append(reason(rsp.status)).append("\r\n");
			for (Map.Entry<String, String> e : rsp.headers.entrySet())
				head.append(e.getKey()).append(": ").append(e.getValue()).append("\r\n");
			head.append("Connection: close\r\n\r\n");
			out.write(head.toString().getBytes(StandardCharsets.ISO_8859_1));
			// A HEAD answer keeps the Content-Length of the body it leaves out, as HTTP allows for
			// HEAD.
			if (!"HEAD".equals(r.method)) out.write(rsp.body);
			out.flush();
		} catch (SocketException e) {
			// the client went away
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** The servlets, else the data folder's files. */
	public Response answer(Request r) throws IOException {
		String path = r.path();
		if (path.startsWith("/kas/") || path.startsWith("/api/")) return endpoints.answer(r.method, path, r.params());
		return serveFile(r.host, path);
	}

	/** DATA/www/HOST/PATH, or the download list of its folder, or 404. */
	public Response serveFile(String host, String path) throws IOException {
		Path dir = www.resolve(host).normalize();
		Path f = dir.resolve(path.replaceFirst("^/+", "")).normalize();
		if (f.startsWith(dir) && Files.isRegularFile(f)) {
			Response rsp = Response.of(200, contentType(f.getFileName().toString()), Files.readAllBytes(f));
			rsp.headers.put("Last-Modified", httpDate(seconds(f)));
			return rsp;
		}
		String name = f.getFileName() == null ? "" : f.getFileName().toString();
		if (f.startsWith(dir) && name.startsWith("downloadable_files.") && Files.isDirectory(f.getParent()))
			return downloadList(f.getParent(), name.endsWith(".json"));
		return Response.text(404, "text/plain", "no stand-in file " + host + path + "\n");
	}

	/**
	 * The folder's files (subfolders too, hidden files and the lists left out) with the keys
	 * DownloadableFile reads: "filepath" (relative), "lastModified" (the file's time, whole
	 * seconds, as DownloadJob stamps the stored copy), "sha256" and "md5" (lowercase hex, as
	 * DownloadJob compares them). The plist holds dates; the JSON (the Atlas list) local
	 * "yyyy-MM-dd HH:mm:ss" text. Its Last-Modified is the newest time in the folder.
	 */
	private Response downloadList(Path dir, boolean json) throws IOException {
		List<Path> all;
		try (Stream<Path> s = Files.walk(dir)) {
			all = s.sorted().collect(Collectors.toList());
		}
		long newest = 0;
		List<Object> entries = new ArrayList<Object>();
		StringBuilder plist = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
				+ "<!DOCTYPE plist PUBLIC \"-//Apple//DTD PLIST 1.0//EN\" \"http://www.apple.com/DTDs/PropertyList-1.0.dtd\">\n"
				+ "<plist version=\"1.0\">\n<array>\n");
		SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
		iso.setTimeZone(TimeZone.getTimeZone("UTC"));
		for (Path p : all) {
			newest = Math.max(newest, seconds(p));
			String name = p.getFileName().toString();
			if (!Files.isRegularFile(p) || name.startsWith(".") || name.startsWith("downloadable_files.")) continue;
			byte[] bytes = Files.readAllBytes(p);
			String rel = dir.relativize(p).toString().replace('\\', '/');
			Date modified = new Date(seconds(p));
			if (json) {
				Map<String, Object> e = new LinkedHashMap<String, Object>();
				e.put("filepath", rel);
				e.put("lastModified", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(modified));
				e.put("sha256", hex("SHA-256", bytes));
				e.put("md5", hex("MD5", bytes));
				entries.add(e);
			} else {
				plist.append("\t<dict>\n\t\t<key>filepath</key><string>").append(xml(rel)).append("</string>\n")
						.append("\t\t<key>lastModified</key><date>").append(iso.format(modified)).append("</date>\n")
						.append("\t\t<key>sha256</key><string>").append(hex("SHA-256", bytes)).append("</string>\n")
						.append("\t\t<key>md5</key><string>").append(hex("MD5", bytes)).append("</string>\n\t</dict>\n");
			}
		}
		Response rsp = json
				? Response.text(200, "application/json", Json.write(entries))
				: Response.text(200, "application/x-plist", plist.append("</array>\n</plist>\n").toString());
		rsp.headers.put("Last-Modified", httpDate(newest));
		return rsp;
	}

	private static long seconds(Path p) throws IOException {
		return Files.getLastModifiedTime(p).toMillis() / 1000 * 1000;
	}

	private static String httpDate(long millis) {
		return DateTimeFormatter.RFC_1123_DATE_TIME.format(Instant.ofEpochMilli(millis).atOffset(ZoneOffset.UTC));
	}

	static String hex(String algorithm, byte[] bytes) {
		try {
			StringBuilder b = new StringBuilder();
			for (byte x : MessageDigest.getInstance(algorithm).digest(bytes)) b.append(String.format("%02x", x));
			return b.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	static String xml(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static String contentType(String name) {
		String n = name.toLowerCase(Locale.ROOT);
		if (n.endsWith(".zip")) return "application/zip";
		if (n.endsWith(".plist")) return "application/x-plist";
		if (n.endsWith(".json")) return "application/json";
		if (n.endsWith(".png")) return "image/png";
		if (n.endsWith(".jpg") || n.endsWith(".jpeg")) return "image/jpeg";
		if (n.endsWith(".pdf")) return "application/pdf";
		if (n.endsWith(".html") || n.endsWith(".htm")) return "text/html";
		return "application/octet-stream";
	}

	private static String reason(int status) {
		switch (status) {
			case 200: return "OK";
			case 203: return "Non-Authoritative Information";
			case 400: return "Bad Request";
			case 404: return "Not Found";
			case 409: return "Conflict";
			// Codes without a case here, such as the 500 that serve() sends for a handler
			// exception, go out with the reason phrase "Status" rather than the standard one.
			default: return "Status";
		}
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (IOException | IllegalArgumentException e) {
			return s;
		}
	}

	private static String readLine(InputStream in) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		for (int ch; (ch = in.read()) != -1 && ch != '\n'; ) if (ch != '\r') b.write(ch);
		return new String(b.toByteArray(), StandardCharsets.ISO_8859_1);
	}

	private static byte[] readN(InputStream in, int n) throws IOException {
		byte[] b = new byte[n];
		for (int off = 0, k; off < n; off += k) if ((k = in.read(b, off, n - off)) < 0) throw new IOException("short body");
		return b;
	}

	private static byte[] readChunked(InputStream in) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		for (int n; (n = Integer.parseInt(readLine(in).split(";")[0].trim(), 16)) > 0; readLine(in)) b.write(readN(in, n));
		while (!readLine(in).isEmpty()) { } // trailers
		return b.toByteArray();
	}

	@Override
	public void close() {
		for (ServerSocket s : sockets) {
			try {
				s.close();
			} catch (IOException ignored) {
			}
		}
		pool.shutdownNow();
	}

	/**
	 * By hand, from the project directory (after mvn test-compile):
	 * java -cp target/test-classes com.drarerio.sof2018.standin.StandInServer [DATA [HTTP_PORT HTTPS_PORT]]
	 */
	public static void main(String[] args) throws Exception {
		Path data = args.length > 0 ? Paths.get(args[0]) : DATA;
		int httpPort = args.length > 2 ? Integer.parseInt(args[1]) : 80;
		int httpsPort = args.length > 2 ? Integer.parseInt(args[2]) : 443;
		final StandInServer s = start(data, httpPort, httpsPort);
		System.out.println("stand-in serving " + data.toAbsolutePath() + " on http://127.0.0.1:" + httpPort
				+ " and https://127.0.0.1:" + httpsPort + " (Ctrl-C stops)");
		s.handler = r -> {
			Response rsp = s.answer(r);
			System.out.println(rsp.status + " " + r);
			return rsp;
		};
		Thread.currentThread().join();
	}
}
