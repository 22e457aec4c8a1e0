/*
 * Converts text and objects to and from the app's wire and file formats, and imports one
 * downloaded batch of records into local storage. Outgoing text is gzipped, then passed through
 * Appencrypt.encode; incoming bytes go the other way. A download body is passed through
 * DecodeInputStream in 32-byte-aligned chunks, then gunzipped, then read by Jackson into
 * RtFirstDownload. Its arrays are appended to a DownloadBuf, whose saveAndClear writes them to the
 * local database and updates running totals.
 */
package cn.meldetro.ctrl.http;

import android.text.TextUtils;

import cn.meldetro.app.MCApplication;
import cn.meldetro.app.carddetail.CardDetailUtility;
import cn.meldetro.ctrl.appencrypt.Appencrypt;
import cn.meldetro.ctrl.interfaces.DefineFace;
import cn.meldetro.ctrl.models.ModCard;
import cn.meldetro.ctrl.models.ModNote;
import cn.meldetro.ctrl.models.ModTag;
import cn.meldetro.ctrl.models.ModTagcard;
import cn.meldetro.ctrl.models.RtBase;
import cn.meldetro.ctrl.models.RtFirstDownload;
import cn.meldetro.framework.GaoJson.EncodeFilter;
import cn.meldetro.framework.GaoJson.FieldEx;
import cn.meldetro.framework.GaoJson.JsonUtil;
import cn.meldetro.framework.GaoJson.decode.MyJson;
import cn.meldetro.framework.GaoJson.decode.MyJsonInfo;
import cn.meldetro.framework.GaoJson.decode.NoEndException;
import cn.meldetro.framework.GaoJson.decode.NoJsonException;
import cn.meldetro.framework.GaoJson.decode.ValueBase;
import cn.meldetro.module.logutil.LogUtil;
import cn.meldetro.module.util.FileUtility;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class ChildApi {
	private static final String TAG_DOWN = "httprDecode4下载";

	/**
	 * Gzips the text's default-charset bytes and encodes them with no key; a null codeStr still
	 * encodes an empty array. The result is a String built from the encoded bytes with the default
	 * charset.
	 */
	public static String encrype(String codeStr){
		ByteArrayOutputStream bos = new ByteArrayOutputStream();

		if(codeStr != null){
			OutputStream os = null;

			try{
				os = new GZIPOutputStream(bos);
				byte[] bytes = codeStr.getBytes();
				os.write(bytes);
			}catch(IOException ex){
				LogUtil.print(ex);
			}finally{
				FileUtility.closeOutputStream(os);
			}
		}

		// The finally block has already closed the gzip stream, which writes the gzip trailer into
		// bos; reading bos before that close would give truncated output.
		Appencrypt.BackBuf bkbuf = Appencrypt.encode(bos.toByteArray(), null);
		return new String(bkbuf.buf, 0, bkbuf.len);
	}

	/**
	 * Same pipeline as encrype, but returns exactly bkbuf.len bytes, copied out of the returned
	 * buffer, which may be longer.
	 */
	public static byte[] encrype2(String codeStr){
		ByteArrayOutputStream bos = new ByteArrayOutputStream();

		if(codeStr != null){
			OutputStream os = null;

			try{
				os = new GZIPOutputStream(bos);
				byte[] bytes = codeStr.getBytes();
				os.write(bytes);
			}catch(IOException ex){
				LogUtil.print(ex);
			}finally{
				FileUtility.closeOutputStream(os);
			}
		}

		Appencrypt.BackBuf bkbuf = Appencrypt.encode(bos.toByteArray(), null);
		byte[] rt = new byte[bkbuf.len];
		System.arraycopy(bkbuf.buf, 0, rt, 0, bkbuf.len);

		return rt;
	}

	/**
	 * Decodes the whole array with no key, then gunzips it in 8 KB reads. A null input gives an
	 * empty string, and so does an IOException, because the builder is only appended after the
	 * full read.
	 */
	public static String decrype(byte[] data){
		StringBuilder sb = new StringBuilder();

		if(data != null){
			byte[] buf = new byte[8192];
			Appencrypt.BackBuf bkbuf = Appencrypt.decode(data, 0, data.length, null);
			InputStream is = new ByteArrayInputStream(bkbuf.buf, 0, bkbuf.len);

			try{
				is = new GZIPInputStream(is);
				int len;
				ByteArrayOutputStream out = new ByteArrayOutputStream();

				while ((len = is.read(buf)) != -1) {
					out.write(buf, 0, len);
				}
				sb.append(new String(out.toByteArray()));
			}catch(IOException ex){
				LogUtil.print(ex);
			}finally{
				FileUtility.closeInputStream(is);
			}
		}

		return sb.toString();
	}

	/**
	 * Returns null for a null type, null or empty text, or a parse error, which is logged rather
	 * than thrown.
	 */
	public static <T> T decode(Class<T> classType, String info){
		T rt = null;

		if((classType != null) && (info != null) && (info.length() > 0)){
			try{
				MyJson mj = new MyJson();
				mj.readbuf(info);
				List<MyJsonInfo> deepness = new ArrayList<MyJsonInfo>();
				ValueBase vb = null;

				// Calls getOne until the depth list holds exactly one entry, keeping the value
				// from the last call as the one to convert.
				while(deepness.size() != 1){
					vb = mj.getOne(deepness);
				}

				if(vb != null){
					rt = JsonUtil.decode(classType, vb, null);
				}
			}catch(NoEndException ex){
				LogUtil.print(ex);
			}catch(NoJsonException ex){
				LogUtil.print(ex);
			}
		}

		return rt;
	}

	/**
	 * Returns null when either argument is null or any IOException occurs, which includes Jackson
	 * parse errors. Otherwise it returns the batch's result and time after its records have been
	 * saved.
	 */
	public static RtBase decodeDownload(InputStream is, DownloadBuf dlbuf){
		RtBase rt = null;

		if((is != null) && (dlbuf != null)){
			DecodeInputStream myci = null;
			InputStream pr = null;

			try{
				myci = new DecodeInputStream(is);
				pr = new GZIPInputStream(myci);

				ObjectMapper mapper = new ObjectMapper();
				// Lets the server add fields that RtFirstDownload does not declare.
				mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
				RtFirstDownload bean = mapper.readValue(pr, RtFirstDownload.class);

				if((dlbuf.cards != null) && (bean.cards != null)){
					for(ModCard one : bean.cards){
						// Missing coordinates become 0 before the cards are stored.
						one.longitude = (one.longitude == null) ? 0 : one.longitude;
						one.latitude = (one.latitude == null) ? 0 : one.latitude;
					}
					Collections.addAll(dlbuf.cards, bean.cards);
				}
				if((dlbuf.tags != null) && (bean.tags != null)){
					Collections.addAll(dlbuf.tags, bean.tags);
				}
				if((dlbuf.tagcards != null) && (bean.tagcards != null)){
					Collections.addAll(dlbuf.tagcards, bean.tagcards);
				}
				if((dlbuf.notes != null) && (bean.notes != null)){
					Collections.addAll(dlbuf.notes, bean.notes);
				}

				// Runs before rt is built, so a null return can also mean that reading stopped
				// before anything was saved.
				dlbuf.saveAndClear();

				rt = new RtBase();
				rt.result = bean.result;
				rt.time = bean.time;
			}catch(IOException ex){
				LogUtil.print(ex);
			}finally{
				// Closing the gzip stream closes the whole chain; if its constructor failed, only
				// the decoding stream is closed.
				FileUtility.closeInputStream(pr != null ? pr : myci);
			}
		}

		return rt;
	}

	/**
	 * Writes the object's JSON text with no field filter, as default-charset bytes.
	 */
	public static void encodeFile(File file, Object obj){
		Object jo = JsonUtil.encode(obj, null);
		FileUtility.writeBytes(file, jo.toString().getBytes());
	}

	/**
	 * Returns null if the file cannot be read, or under any of decode's null cases.
	 */
	public static <T> T dncodeFile(File file, Class<T> classType){
		T rt = null;
		byte[] bytes = FileUtility.readBytes(file);

		if(bytes != null){
			rt = decode(classType, new String(bytes));
		}

		return rt;
	}

	/**
	 * Filter that encodes only fields whose names do not start with an underscore.
	 */
	public static EncodeFilter startNotLine = new EncodeFilter() {
		@Override
		public boolean isEncode(Object old, FieldEx field) {
			String name = field.field.getName();

			return (name.charAt(0) != '_');
		}
	};

	// 输入流按32字节分段
	private static class DecodeInputStream extends InputStream{
		/**
		 * Returns the byte as 0..255. It returns -1 whenever the bulk read does not deliver
		 * exactly one byte.
		 */
		@Override
		public int read() throws IOException {
			byte[] buf = new byte[1];
			int len = read(buf, 0, 1);

			return ((len == 1) ? (buf[0] & 0xFF) : (-1));
		}

		@Override
		public int read(byte[] b, int offset, int length) throws IOException {
			// Fills b from the current decoded chunk, decoding further chunks until length bytes
			// are copied or input ends. The call that reaches the end returns the bytes copied so
			// far; only later calls, with m_end already negative, return -1.
			byte[] buf = new byte[1024 * 16];
			int rt = 0;

			while(m_end >= 0){
				// When the chunk is used up, a new one is read and decoded. Initially both values
				// are 0, so the first call reads immediately.
				if(m_bkbuf.len == m_offset){
					m_end = sub_read32(buf);
					if(m_end >= 0){
						m_offset = 0;
						m_bkbuf = Appencrypt.decode(buf, 0, m_end, m_key);
					}
				}

				if(m_end >= 0){
					int t_length = m_bkbuf.len - m_offset;
					int min = Math.min(t_length, length);
					System.arraycopy(m_bkbuf.buf, m_offset, b, offset, min);

					length -= min;
					offset += min;
					m_offset += min;
					rt += min;
				}

				if((m_end < 0) || (length == 0)){
					return rt;
				}
			}

			rt = m_end;
			return rt;
		}

		@Override
		public void close() throws IOException {
			m_is.close();
		}

		/**
		 * Reads up to 16 KB, then keeps reading until the count is a multiple of 32. For example,
		 * a first read of 100 bytes needs 28 more, giving 128. Because 16384 is a multiple of 32,
		 * padding never overruns b. A stream that ends mid-chunk raises an IOException, and an end
		 * before any byte returns -1.
		 */
		private int sub_read32(byte[] b) throws IOException{
			int rt = m_is.read(b);

			if(rt > 0){
				while((rt % 32) > 0){
					int len = 32 - (rt % 32);
					int len2 = m_is.read(b, rt, len);
					if(len2 <= 0){
						throw new IOException("长度异常");
					}else{
						rt += len2;
					}
				}
			}

			return rt;
		}

		InputStream m_is;
		Appencrypt.BackBuf m_bkbuf;

		/**
		 * The same array is passed to every chunk decode.
		 */
		byte[] m_key;
		/**
		 * Read position inside m_bkbuf.
		 */
		int m_offset;
		/**
		 * Length of the last raw chunk, or negative once the underlying stream has ended.
		 */
		int m_end;

		private DecodeInputStream(InputStream is){
			m_is = is;
			m_bkbuf = new Appencrypt.BackBuf(0);
			m_key = new byte[64];
			m_offset = 0;
			m_end = 0;
		}
	}

	/**
	 * Collects one download batch and stores it. The num_ fields total what has been saved across
	 * batches.
	 */
	static class DownloadBuf implements DefineFace{
		// 打钩的card的id
		public String m_cid = null;

		// 错误信息下载列表
		public List<ModCard> m_errors = null;

		// 下载的total总数
		int num_cards = 0;
		int num_tags = 0;
		int num_tagcards = 0;
		int num_notes = 0;

		// 下载列表
		List<ModCard> cards;
		List<ModTag> tags;
		List<ModTagcard> tagcards;
		List<ModNote> notes;

		/**
		 * Captured at construction and compared in saveAndClear, to detect a change of user.
		 */
		int user_id;
		MCApplication context;

		DownloadBuf(MCApplication context, ModCard checked, List<ModCard> error){
			this.context = context;
			this.user_id = context.user.user_id;
			if(checked != null){
				m_cid = checked.cid;
			}
			m_errors = error;
			cards = new ArrayList<ModCard>();
			tags = new ArrayList<ModTag>();
			tagcards = new ArrayList<ModTagcard>();
			notes = new ArrayList<ModNote>();
		}

		/**
		 * Number of records received but not yet saved.
		 */
		int size(){
			return cards.size() + tags.size() + tagcards.size() + notes.size();
		}

		/**
		 * Must be called after each batch is appended, because it empties the lists. On a user
		 * change it discards the batch and the totals without writing anything.
		 */
		void saveAndClear(){
			if(user_id != context.user.user_id){
				// 如果用户在下载过程中发生切换, 则清空
				num_cards = 0;
				num_tags = 0;
				num_tagcards = 0;
				num_notes = 0;
				cards.clear();
				tags.clear();
				tagcards.clear();
				notes.clear();
				return;
			}

			// 从error list删除
			if(m_errors != null){
				// Each downloaded card removes at most one entry with the same cid from the error
				// list.
				for(ModCard one : cards){
					Iterator<ModCard> it = m_errors.iterator();
					while(it.hasNext()){
						ModCard two = it.next();
						if(one.cid.equals(two.cid)){
							it.remove();
							break;
						}
					}
				}
			}

			// 更新m_cid
			if(m_cid != null){
				// m_cid is cleared once any downloaded card, tag-card link or note carries that
				// cid.
				for(ModCard one : cards){
					if(m_cid.equals(one.cid)){
						m_cid = null;
						break;
					}
				}
				if(m_cid != null){
					for(ModTagcard one : tagcards){
						if(m_cid.equals(one.cid)){
							m_cid = null;
							break;
						}
					}
				}
				if(m_cid != null){
					for(ModNote one : notes){
						if(m_cid.equals(one.cid)){
							m_cid = null;
							break;
						}
					}
				}
			}

			num_cards += cards.size();
			num_tags += tags.size();
			num_tagcards += tagcards.size();
			num_notes += notes.size();
 
			// 计算需要下载的图片
			for(int i=0;i<cards.size();i++){
				ModCard bicard = cards.get(i);
				ModCard oldCard = context.localDB.uiFindCardById(bicard.cid);
				if(oldCard != null && bicard != null && !TextUtils.isEmpty(oldCard.cid)){
					// 正面图未裁切
					if(!oldCard.card_pic_version.equals(bicard.card_pic_version)
							&& bicard.picstatus != 2){
						CardDetailUtility.setOldCardInfo(context,oldCard.cid + "_a" + bicard.picstatus);
					}
					// 正面图已经裁切
					if(!oldCard.card_pic_cut_version.equals(bicard.card_pic_cut_version)
							&& bicard.picstatus == 2){
						CardDetailUtility.setOldCardInfo(context,oldCard.cid + "_a" + bicard.picstatus);
					}
					// 反面图未裁切
					if(!oldCard.card_pic_negative_version.equals(bicard.card_pic_negative_version)
							&& bicard.picbstatus != 2){
						CardDetailUtility.setOldCardInfo(context,oldCard.cid + "_b" + bicard.picbstatus);
					}
					// 反面图已经裁切
					if(!oldCard.card_pic_negative_cut_version.equals(bicard.card_pic_negative_cut_version)
							&& bicard.picbstatus == 2){
						CardDetailUtility.setOldCardInfo(context,oldCard.cid + "_b" + bicard.picbstatus);
					}
					if(!oldCard.logopic.equals(bicard.logopic)){
					}
				}


			}
			
			
			// Runs after the old versions are read, so the comparison above sees the stored values
			// before they are overwritten.
			context.localDB.safePutListByHttp(cards);
			context.localDB.safePutListByHttp(tags);
			context.localDB.safePutListByHttp(tagcards);
			context.localDB.safePutListByHttp(notes);

			cards.clear();
			tags.clear();
			tagcards.clear();
			notes.clear();
		}
	}

}
