/*
 * Serves a header byte array, a fixed separator and a file's contents as one continuous input
 * stream. The constructor fixes the total length in count. read(byte[],int,int) copies from the
 * three sources in order, using pos to track how much of the header and separator is used up,
 * while the file stream keeps its own position. read() and available() build on the same pos and
 * count, and close() releases only the file.
 */
package cn.meldetro.ctrl.httpup;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class UploadPicStream extends InputStream {
    private FileInputStream fileStream = null;
    private byte[] header = null;

    private int pos = 0;
    private int count = 0;
    /**
     * Separator bytes placed between the header and the file data.
     */
    private static final byte[] rnrn = "##\r\n\r\n##".getBytes();

    public UploadPicStream(byte[] header, File filePath) throws FileNotFoundException {
        // With a null argument the stream stays empty: every read returns -1 and available()
        // returns 0.
        if (null == header || null == filePath) return;

        this.header = header;
        this.fileStream = new FileInputStream(filePath);
        this.count = header.length + rnrn.length + (int) filePath.length();
    }

    @Override
    public int available() throws IOException {
        return count - pos;
    }

    @Override
    public void close() throws IOException {
        if (null != this.fileStream) this.fileStream.close();
    }

    @Override
    public int read() throws IOException {
        byte[] temp = new byte[1];
        int ret = this.read(temp);
        if (ret > 0) ret = temp[0] & 0xFF;
        return ret;
    }

    @Override
    public int read(byte[] buffer, int byteOffset, int byteCount)
            throws IOException {

        if (null == header || null == fileStream
                || null == buffer || byteOffset < 0
                || byteOffset >= buffer.length || byteCount < 0
                || byteCount + byteOffset > buffer.length) {
            return -1;
        }

        // Each source's offset comes from pos. Once the header is used up, its copy yields 0, and
        // the separator offset pos + nReadCount - header.length then starts at 0. Example with a
        // 10-byte header and 16-byte reads: the first call copies 10 header bytes and 6 separator
        // bytes, and the file is asked for 0. The second call starts the separator at offset 6,
        // copies 2, then asks the file for 14.
        int nReadCount = 0, rst = 0;

        // copy header
        rst = subRead(header, pos + nReadCount,
                buffer, byteOffset + nReadCount,
                byteCount - nReadCount);
        nReadCount += rst;

        // copy separator
        rst = subRead(rnrn, pos + nReadCount - header.length,
                buffer, byteOffset + nReadCount,
                byteCount - nReadCount);
        nReadCount += rst;

        // copy file data
        rst = subRead(fileStream,
                buffer, byteOffset + nReadCount,
                byteCount - nReadCount);
        if (rst > 0) nReadCount += rst;

        if (nReadCount > 0) pos += nReadCount;
        // Returns -1 only when nothing was copied and the file reported end of stream.
        if (nReadCount == 0 && rst == -1) nReadCount = -1;

        return nReadCount;
    }

    private int subRead(byte[] source, int sourceOffset, byte[] target,
                        int targetOffset, int byteCount) {
        int count = 0;
        count = Math.min(source.length - sourceOffset, byteCount);
        if (count > 0) {
            System.arraycopy(source, sourceOffset, target, targetOffset, count);
        } else {
            count = 0;
        }
        return count;
    }

    private int subRead(InputStream inputStream, byte[] target,
                        int targetOffset, int byteCount) throws IOException {
        int count = 0;
        count = byteCount;
        if (count > 0) {
            count = inputStream.read(target, targetOffset, count);
        } else {
            count = 0;
        }
        return count;
    }
}
