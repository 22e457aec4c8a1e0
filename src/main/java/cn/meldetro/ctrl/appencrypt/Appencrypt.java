/*
 * Wraps native routines from the "appmain" library behind static helpers that allocate output
 * buffers and return them together with the byte count the native call reports.
 */
package cn.meldetro.ctrl.appencrypt;

//数据加密和解密接口

public class Appencrypt
{
	static {
		System.loadLibrary("appmain");
	}
	
	//加密数据
	public static BackBuf encode(byte[] bufin, byte[] key)
	{
		// The output buffer is four times the input length plus 128 bytes, so 100 input bytes give
		// a 528-byte buffer; len then records how many bytes the native encrypt filled.
		BackBuf bkbuf = new BackBuf(bufin.length*4 + 128);
		// A null key is replaced with a fresh 64-byte array, so the native call always receives a
		// key array.
		if (key == null)
			key = new byte[64];
		bkbuf.len = encrypt(bufin, bkbuf.buf, key);

		return bkbuf;
	}

	//解密数据
	public static BackBuf decode(byte[] bufin, int start, int end, byte[] key)
	{
		BackBuf bkbuf = new BackBuf(bufin.length / 4);
		if (key == null)
			key = new byte[64];
		bkbuf.len = decrypt(bufin, bkbuf.buf, start, end, key);

		return bkbuf;
	}
	
	//单密钥数据加密
	public static String encodeInOneKey(String mid)
	{
		byte[] bufin = mid.getBytes();
		byte[] bufout = new byte[16];
		encodeOneKey(bufin, bufout);

		return new String(bufout);
	}
	
	//加密数据
	private static native int encrypt(byte[] bufin, byte[] bufout, byte[] key);

	//解密数据
	private static native int decrypt(byte[] bufin, byte[] bufout, int start, int end, byte[] key);
	
	//单密钥数据加密
	private static native int encodeOneKey(byte[] bufin, byte[] bufout);
	
	public static class BackBuf
	{
		public int len;
		public byte[] buf;

		public BackBuf(int buflen)
		{
			len = 0;
			buf = new byte[buflen];
		}
	}
}
