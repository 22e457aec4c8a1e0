package cn.meldetro.stub.server;

import cn.meldetro.ctrl.appencrypt.Appencrypt;

import com.fasterxml.jackson.core.json.JsonReadFeature;
import com.fasterxml.jackson.core.json.JsonWriteFeature;
import com.fasterxml.jackson.databind.json.JsonMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Stand-in for the app's servers (mob4/www/show/sdk/upload/mob5up .cardapp.example, see stubs/hosts):
 * one in-process HTTP server on 127.0.0.1:80 over an in-memory {@link Store}.
 * Requests are decoded with the app's own codec (native appmain through Appencrypt, GZIP, JSON):
 * ctrl/http posts the form field "p" (or multipart p+upfile / p+pn+ps), ctrl/httpup posts the raw
 * encoded {"sys","action","data"} header, optionally followed by "##\r\n\r\n##" and file bytes.
 * Answers are JSON (RtBase/RpBase shapes), gzipped and encoded the way ChildApi.decrype reads them;
 * an endpoint may also answer raw bytes (byte[]), e.g. images.
 * Routes are "host/path" with ".cardapp.example" cut from the host, e.g. "mob4/user/login.php";
 * "host/path#action" takes the requests of one action on a shared path (e.g. card/list.php).
 */
public class StubServer {

	/** One endpoint: answers a Map/bean (sent as encoded JSON) or byte[] (sent as is). */
	public interface Endpoint {
		Object answer(Req req) throws Exception;
	}

	public static final Store store = new Store();
	static final JsonMapper JSON = JsonMapper.builder().enable(JsonWriteFeature.ESCAPE_NON_ASCII)
			.enable(JsonReadFeature.ALLOW_SINGLE_QUOTES, JsonReadFeature.ALLOW_UNQUOTED_FIELD_NAMES).build();
	private static final Map<String, Endpoint> routes = new HashMap<String, Endpoint>();
	private static final byte[] SEP = "##\r\n\r\n##".getBytes();
	private static HttpServer server;

	static {
		// 每个接口一行
		add("mob4/user/signup.php", new UserSignup());
		add("mob4/user/login.php", new UserLogin());
		add("mob4/user/password.php", new UserPassword());
		add("mob4/user/mycard.php", new UserMycard());
		add("mob4/dict/get_areacord_bygps.php", DictArea::byGps);
		add("mob4/dict/get_area_dict.php", DictArea::dict);
		add("mob4/card/list.php#upload", CardList::upload);
		add("mob4/card/list.php#download", CardList::download);
		add("mob4/card/list.php#check", CardList::check);
		add("mob4/card/list.php#push", CardPush::push);
		add("mob4/count/mob.php", CountMob::count);
		add("mob4/timeline/behavior.php#updatemeet", TimelineBehavior::update);
		add("mob4/timeline/behavior.php#deletemeet", TimelineBehavior::delete);
		add("mob4/card/list.php#mergetag", TagMerge::mergetag);
		add("www/app_tips.php", AppTips::tips);
		add("mob4/sys/pass.php", SysPass::update);
		add("www/app/update.apk", SysPass::apk);
		add("upload.sdk/ping.php#ping", Upload::ping);
		add("upload.sdk/index.php#upload", Upload::upload);
		add("gd.upload.sdk/index.php#upload", Upload::upload);
		add("mob4/card/card.php#speedup", Upload::speedUp);
		add("mob4/card/log.php#uploadlocal", Upload::uploadLocal);
		add("show/", Show::show);
		add("mob4/company/rank.php", CompanyRank::rank);
		add("mob4/card/relation.php#getrelation", CardRelation::get);
		add("mob4/card/relation.php#saverelation", CardRelation::save);
		add("mob4/card/list.php#setphotostatus", CardPhotoStatus::set);
		add("mob4/card/list.php#addshare", CardShare::add);
		add("mob4/card/list.php#getshare", CardShare::get);
		add("mob4/card/list.php#downloadshare", CardShare::download);
		add("mob4/card/attach.php#getattach", CardAttach::list);
		add("mob4/card/attach.php#delattach", CardAttach::delete);
		add("mob5up/attach.php#upload", CardAttach::upload);
		add("mob4/partner/#upload", Partner::upload);
	}

	public static synchronized void add(String route, Endpoint e) {
		routes.put(route, e);
	}

	/** Starts the server once; later calls do nothing. */
	public static synchronized void start() throws IOException {
		if (server != null)
			return;
		// 127.0.0.1 through stubs/hosts (a run beside another may give its own hosts file)
		server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("mob4.cardapp.example"), 80), 50);
		server.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "stub-server");
			t.setDaemon(true);
			return t;
		}));
		server.createContext("/", StubServer::handle);
		server.start();
	}

	public static synchronized void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
		}
	}

	/** The SMS captcha last sent to this phone by user/signup.php step 1 (null if none). */
	public static String lastCaptcha(String phone) {
		return store.lastCaptcha(phone);
	}

	/** The last SMS text sent to this phone (captcha or account info). */
	public static String lastSms(String phone) {
		return store.lastSms(phone);
	}

	private static void handle(HttpExchange ex) throws IOException {
		int code = 200;
		byte[] out = new byte[0];
		try {
			String host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceAll(":\\d+$", "")
					.replace(".cardapp.example", "");
			String path = ex.getRequestURI().getPath().substring(1);
			Req req = new Req(host, path, form(ex.getRequestURI().getRawQuery()));
			readBody(req, String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")),
					readAll(ex.getRequestBody()));
			Endpoint e;
			synchronized (StubServer.class) {
				e = routes.get(host + "/" + path + "#" + req.str("action"));
				e = e != null ? e : routes.get(host + "/" + path);
			}
			if (e == null) {
				code = 404;
			} else {
				Object rt = e.answer(req);
				out = (rt instanceof byte[]) ? (byte[]) rt : encode(JSON.writeValueAsString(rt));
			}
		} catch (Exception x) {
			x.printStackTrace();
			code = 500;
		}
		ex.sendResponseHeaders(code, out.length == 0 ? -1 : out.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(out);
		}
	}

	@SuppressWarnings("unchecked")
	private static void readBody(Req req, String type, byte[] body) throws IOException {
		String p = null;
		if (type.startsWith("application/x-www-form-urlencoded")) {
			p = form(new String(body, "ISO-8859-1")).get("p");
		} else if (type.startsWith("multipart/form-data")) {
			byte[] bound = ("--" + type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1")).getBytes();
			for (int s = indexOf(body, bound, 0), n; s >= 0; s = n) {
				n = indexOf(body, bound, s + bound.length);
				int h = indexOf(body, "\r\n\r\n".getBytes(), s);
				if (n < 0 || h < 0 || h > n)
					break;
				String head = new String(body, s, h - s, "UTF-8");
				String name = head.replaceAll("(?s).*\\bname=\"([^\"]*)\".*", "$1");
				byte[] value = Arrays.copyOfRange(body, h + 4, n - 2);
				if (name.equals("p")) {
					p = new String(value, "ISO-8859-1");
				} else if (name.equals("upfile")) {
					req.file = value;
					req.fileName = head.replaceAll("(?s).*filename=\"([^\"]*)\".*", "$1");
				} else if (name.equals("pn")) {
					req.fileName = new String(value, "UTF-8");
				} else if (name.equals("ps")) {
					req.file = Base64.getMimeDecoder().decode(value);
				}
			}
		} else if (body.length > 0) {
			int s = indexOf(body, SEP, 0);
			if (s >= 0)
				req.file = Arrays.copyOfRange(body, s + SEP.length, body.length);
			req.json.putAll(JSON.readValue(decode(body, 0, s < 0 ? body.length : s), Map.class));
			return;
		}
		if (p != null)
			req.json.putAll(JSON.readValue(decode(p.getBytes("ISO-8859-1"), 0, p.length()), Map.class));
	}

	/** The app's codec, server side: Appencrypt.decode, then GUNZIP (as ChildApi.decrype). */
	public static String decode(byte[] b, int off, int end) throws IOException {
		Appencrypt.BackBuf bk = Appencrypt.decode(b, off, end, null);
		return new String(readAll(new GZIPInputStream(new ByteArrayInputStream(bk.buf, 0, bk.len))));
	}

	/** GZIP, then Appencrypt.encode (as ChildApi.encrype2). */
	public static byte[] encode(String text) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try (GZIPOutputStream gz = new GZIPOutputStream(bos)) {
			gz.write(text.getBytes());
		}
		Appencrypt.BackBuf bk = Appencrypt.encode(bos.toByteArray(), null);
		return Arrays.copyOf(bk.buf, bk.len);
	}

	private static Map<String, String> form(String s) throws IOException {
		Map<String, String> rt = new LinkedHashMap<String, String>();
		if (s != null) {
			for (String kv : s.split("&")) {
				int i = kv.indexOf('=');
				if (i > 0)
					rt.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
			}
		}
		return rt;
	}

	private static byte[] readAll(InputStream is) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = is.read(buf)) > 0; )
			bos.write(buf, 0, n);
		is.close();
		return bos.toByteArray();
	}

	private static int indexOf(byte[] hay, byte[] needle, int from) {
		outer:
		for (int i = from; i <= hay.length - needle.length; i++) {
			for (int k = 0; k < needle.length; k++) {
				if (hay[i + k] != needle[k])
					continue outer;
			}
			return i;
		}
		return -1;
	}
}
