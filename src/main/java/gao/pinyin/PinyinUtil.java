package gao.pinyin;

import java.io.IOException;
import java.io.InputStream;

/**
 * Get the none-special Chinese pinyin from Chinese string
 * Pinyin data is loaded from /pinyin.data as fixed records of 7 chars per Hanzi:
 * the pinyin length followed by its letters
 *
 */
public class PinyinUtil{

	private final static int m_begin = 0x4E00;
	/**
	 * Covers chars from U+4E00 up to, but not including, U+4E00 + 21000.
	 */
	private final static int m_length = 21000;

	private final char[] m_all = new char[m_length * 7];

	public PinyinUtil(){
		InputStream is = null;
		try {
			is = getClass().getResourceAsStream("/pinyin.data");
			// If the resource is missing, the table stays all zero and every lookup finds nothing.
			if(is != null){
				final byte[] data = new byte[1024 * 8];
				int pos = 0;
				final int max = m_all.length;

				while(true){
					int len = is.read(data);
					if(len == -1) break;
					for(int i = 0; i < len; i++){
						// Each byte becomes one char, and only bytes below 0x80 keep their value.
						// Bytes past the table size are ignored.
						if(pos < max) m_all[pos++] = (char) data[i];
					}
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if(is != null)
				try {
					is.close();
				} catch (IOException e) {
				}
		}
	}

	/**
	 * Get the none-special pinyin quickly from Chinese Char
	 * @param hanzi Chinese Char
	 * @param sb string buffer for append
	 * @return Pinyin length
	 */
	public int getQuickly(char hanzi, StringBuilder sb){
		if(hanzi < m_begin || hanzi >= m_begin + m_length) return 0;

		// For example, U+4E01 starts at offset 7.
		int pos = (hanzi - m_begin) * 7;
		char[] m_all = this.m_all;
		char c = m_all[pos++];
		// A length of 0 means this char has no pinyin.
		if(c > 0){
			sb.append(this.m_all, pos, c);
			return c;
		} else return 0;
	}

	/**
	 * Get the none-special pinyin from Chinese Char
	 * @param hanzi Chinese Char
	 * @return Pinyin string
	 */
	public String getPinyin(char hanzi){
		if(hanzi < m_begin || hanzi >= m_begin + m_length) return null;

		int pos = (hanzi - m_begin) * 7;
		char[] m_all = this.m_all;
		int len = m_all[pos++];
		if(len > 0) return new String(m_all, pos, len);
		else return null;
	}

}
