package cn.meldetro.stub.server;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Part of the server stand-in (see StubServer): the upload host's edit modes of a card picture
 * (requestUploadEditCard / requestGDUploadEditCard, reached through Upload.upload), for the picture sent
 * (type "a" front, "b" back, "p" own card):
 * - "3": the cut picture replaced (e.g. turned by the app); the cut version goes up.
 * - "5": the card's corners in the picture: the box of what differs from the picture's corner colour,
 *   answered as data.position "x_y" for left-top, right-top, left-bottom, right-bottom (pixels);
 *   code 1 when no card is found.
 * - "7": the picture cut by the position given (same order); the cut becomes the side's shown picture
 *   (picstatus / picbstatus 2, cut version up).
 * Cut pictures are served by Show for cutpic=2. Codes: 1 unreadable picture or position, 2 other modes.
 */
public class UploadEdit {
	private static final Map<String, byte[]> cuts = new LinkedHashMap<String, byte[]>();

	static Object edit(Store.User u, Map<?, ?> f, byte[] file) {
		try {
			return edit(u, f, file, ImageIO.read(new ByteArrayInputStream(file)));
		} catch (IOException e) {
			return Req.up(1, "图片无法读取", null);
		}
	}

	private static Object edit(Store.User u, Map<?, ?> f, byte[] file, BufferedImage img) throws IOException {
		String cid = String.valueOf(f.get("uuid")), type = String.valueOf(f.get("type")), mode = String.valueOf(f.get("mode"));
		String side = type.equals("b") ? "b" : "a";
		if (mode.equals("5")) {
			int[] box = img == null ? null : box(img);
			if (box == null)
				return Req.up(1, "未找到名片", null);
			Map<String, Object> data = new LinkedHashMap<String, Object>();
			data.put("position", box[0] + "_" + box[1] + "_" + box[2] + "_" + box[1] + "_" + box[0] + "_" + box[3] + "_" + box[2] + "_" + box[3]);
			return Req.up(0, "", data);
		}
		if (!mode.equals("3") && !mode.equals("7"))
			return Req.up(2, "不支持的处理方式", null);
		byte[] cut = file;
		if (mode.equals("7")) {
			String[] p = String.valueOf(f.get("position")).split("_");
			if (img == null || p.length != 8)
				return Req.up(1, "参数错误", null);
			int x0 = clip(Math.min(num(p[0]), num(p[4])), img.getWidth()), y0 = clip(Math.min(num(p[1]), num(p[3])), img.getHeight());
			int x1 = clip(Math.max(num(p[2]), num(p[6])), img.getWidth()), y1 = clip(Math.max(num(p[5]), num(p[7])), img.getHeight());
			if (x1 <= x0 || y1 <= y0)
				return Req.up(1, "参数错误", null);
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			ImageIO.write(img.getSubimage(x0, y0, x1 - x0, y1 - y0), "png", bos);
			cut = bos.toByteArray();
		}
		synchronized (StubServer.store) {
			cuts.put(cid + "_" + side, cut);
			Map<String, Object> card = type.equals("p") ? u.mycard : u.records("cards").get(cid);
			card = card == null ? new LinkedHashMap<String, Object>() : new LinkedHashMap<String, Object>(card);
			card.put("cid", cid);
			String version = side.equals("a") ? "card_pic_cut_version" : "card_pic_negative_cut_version";
			card.put(version, (card.get(version) instanceof Number ? ((Number) card.get(version)).intValue() : 0) + 1);
			card.put(side.equals("a") ? "picstatus" : "picbstatus", 2);
			if (type.equals("p")) {
				card.put("updatetime", StubServer.store.tick());
				u.mycard = card;
			} else {
				StubServer.store.put(u, "cards", card);
			}
		}
		return Req.up(0, "", null);
	}

	/** The cut picture of a side ("a", "b"), or the picture given when there is none. */
	static byte[] cut(String cid, String side, byte[] picture) {
		synchronized (StubServer.store) {
			byte[] rt = cuts.get(cid + "_" + side);
			return rt == null ? picture : rt;
		}
	}

	/** left, top, right, bottom (exclusive) of the pixels that differ from the top-left one; null if none. */
	private static int[] box(BufferedImage img) {
		int bg = img.getRGB(0, 0), l = img.getWidth(), t = img.getHeight(), r = -1, b = -1;
		for (int y = 0; y < img.getHeight(); y++) {
			for (int x = 0; x < img.getWidth(); x++) {
				if (differs(img.getRGB(x, y), bg)) {
					l = Math.min(l, x);
					t = Math.min(t, y);
					r = Math.max(r, x);
					b = Math.max(b, y);
				}
			}
		}
		return r < 0 ? null : new int[] {l, t, r + 1, b + 1};
	}

	private static boolean differs(int a, int b) {
		int d = 0;
		for (int s = 0; s < 24; s += 8)
			d += Math.abs(((a >> s) & 0xff) - ((b >> s) & 0xff));
		return d > 60;
	}

	private static int num(String s) {
		try {
			return Math.round(Float.parseFloat(s));
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	private static int clip(int v, int max) {
		return Math.max(0, Math.min(max, v));
	}
}
