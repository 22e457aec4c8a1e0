/*
 * Byte, stream and file-tree helpers built on java.io and Android external storage. The read,
 * write and copy methods close the streams they work on when they finish and swallow I/O errors,
 * which show only as a null or false result or not at all. recursion walks a file tree depth first
 * and applies an action to each child before its parent. recursionCopy and recursionDelete supply
 * that action; the copy sends each file through copyStream, whose destination side creates missing
 * parent folders through safeGetOs.
 */
package cn.meldetro.module.util;

import android.os.Environment;

import cn.meldetro.module.logutil.LogUtil;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class FileUtility {
    public static boolean hasSdcard() {
        String state = Environment.getExternalStorageState();
        // Only the mounted state counts; a read-only mount reports a different state and gives
        // false.
        return state.equals(Environment.MEDIA_MOUNTED);
    }

    public static File getSdcardDir(String findDir) {
        return new File(Environment.getExternalStorageDirectory().toString()
                + "/" + findDir + "/");
    }

    public static void writeBytes(OutputStream os, byte[] data) {
        if (data != null && os != null) {
            try {
                os.write(data);
            } catch (IOException e) {
            } finally {
                // The stream is closed even after a successful write, so the caller can't write
                // more to it.
                closeOutputStream(os);
            }
        }
    }

    public static byte[] readBytes(InputStream is) {
        ArrayList<byte[]> list = null;
        if (is != null) {
            list = new ArrayList<byte[]>();
            try {
                byte[] temp = null;
                // Reads in 8192-byte chunks. A full chunk is stored as is and a new buffer
                // allocated, while a short read is copied into an exactly sized array so temp can
                // be reused. For example, 20000 bytes arriving as 8192, 8192 and 3616 give three
                // entries totalling 20000.
                while (true) {
                    if (temp == null)
                        temp = new byte[8192];

                    int length = is.read(temp);
                    if (length < 0)
                        break;

                    if (length == temp.length) {
                        list.add(temp);
                        temp = null;
                    } else if (length > 0) {
                        byte[] cur = new byte[length];
                        System.arraycopy(temp, 0, cur, 0, length);
                        list.add(cur);
                        // 这里不设置temp=null且list中不存额外的存储空间可以更节省内存
                    }
                }
            } catch (IOException e) {
                // A read error discards what was collected, so the method returns null rather than
                // partial data.
                list = null;
            } finally {
                closeInputStream(is);
            }
        }

        // The second pass joins the chunks into one array sized by their total length; an empty
        // stream gives a zero-length array.
        byte[] rt = null;
        if (list != null) {
            int totalLength = 0;
            for (byte[] one : list) {
                totalLength += one.length;
            }
            rt = new byte[totalLength];
            int current = 0;
            for (byte[] one : list) {
                System.arraycopy(one, 0, rt, current, one.length);
                current += one.length;
            }
        }
        return rt;
    }

    public static void writeBytes(File file, byte[] data) {
        if (data != null && file != null) {
            // Parent folders are made first so a file in a new folder can be opened; open and
            // write errors are ignored and leave no sign.
            file.getParentFile().mkdirs();
            OutputStream os = null;
            try {
                os = new FileOutputStream(file);
                os.write(data);
            } catch (FileNotFoundException e) {
            } catch (IOException e) {
            } finally {
                closeOutputStream(os);
            }
        }
    }

    public static byte[] readBytes(File file) {
        byte[] data = null;
        int fileSize = 0;
        if (file != null && file.exists() && !file.isDirectory()) {
            // The buffer is sized from file.length() and filled by a single read call, whose count
            // becomes fileSize.
            data = new byte[(int) file.length()];
            InputStream is = null;
            try {
                is = new FileInputStream(file);
                fileSize = is.read(data);
            } catch (FileNotFoundException e) {
            } catch (IOException e) {
            } finally {
                closeInputStream(is);
            }
        }
        // Trims to the bytes read. If opening or reading failed, fileSize stays 0 and an existing
        // file gives an empty array; a null, missing or directory argument gives null.
        if (data != null && data.length > fileSize) {
            byte[] data_temp = data;
            data = new byte[fileSize];
            System.arraycopy(data_temp, 0, data, 0, fileSize);
        }
        return data;
    }

    public static boolean copyStream(File src, File des) {
        // The destination is opened, and so created or truncated, before the source is checked; if
        // either open fails, whichever one did open is closed and false is returned.
        InputStream is = safeGetIs(src);
        OutputStream os = safeGetOs(des);
        if (is == null || os == null) {
            closeInputStream(is);
            closeOutputStream(os);
            return false;
        }
        return copyStream(is, os);
    }

    public static boolean copyStream(File src, OutputStream os) {
        return copyStream(safeGetIs(src), os);
    }

    public static boolean copyStream(InputStream is, File des) {
        return copyStream(is, safeGetOs(des));
    }

    public static boolean copyStream(InputStream is, OutputStream os) {
        boolean rt = false;
        // If either stream is null, nothing is copied or closed and false is returned.
        if (is != null && os != null) {
            try {
                byte[] buffer = new byte[8192];
                while (true) {
                    int length = is.read(buffer);
                    if (length == -1)
                        break;

                    os.write(buffer, 0, length);
                }
                // True is set only once read reports end of stream; an I/O error leaves it false,
                // and the finally block closes both streams either way.
                rt = true;
            } catch (FileNotFoundException e) {
                LogUtil.print(e);
            } catch (IOException e) {
                LogUtil.print(e);
            } finally {
                closeInputStream(is);
                closeOutputStream(os);
            }
        }
        return rt;
    }

    private static OutputStream safeGetOs(File file) {
        OutputStream os = null;
        if (file != null) {
            safeMakeDirs(file.getParentFile());
            try {
                os = new FileOutputStream(file);
            } catch (FileNotFoundException e) {
                LogUtil.print(e);
            }
        }
        return os;
    }

    private static InputStream safeGetIs(File file) {
        InputStream is = null;
        if (file != null) {
            try {
                is = new FileInputStream(file);
            } catch (FileNotFoundException e) {
                LogUtil.print(e);
            }
        }
        return is;
    }

    private static void safeMakeDirs(File file) {
        if (file != null) {
            if (!file.exists()) {
                file.mkdirs();
            } else if (!file.isDirectory()) {
                file.delete();
                file.mkdirs();
            }
        }
    }

    /**
     * 递归拷贝文件(只拷贝文件,不拷贝文件夹)
     * 
     * @param src 拷贝源
     * @param des 拷贝目标
     * @param filter 过滤器,允许传入null
     */
    public static void recursionCopy(File src, final File des,
            FileFilter filter) {
        // srcLen strips the source prefix from each file's path so the rest can be appended to the
        // destination path; e.g. src "/a", des "/b" and file "/a/x/y.txt" give "/b/x/y.txt".
        final int srcLen = src.getPath().length();
        final String desPath = des.getPath();
        recursion(src, new FileFilter() {
            @Override
            public boolean accept(File o) {
                // Directories are not copied themselves; destination folders appear only as
                // parents of copied files, so empty folders are not recreated.
                if (o.isDirectory())
                    return false;
                File o_des = new File(desPath + o.getPath().substring(srcLen));
                return FileUtility.copyStream(o, o_des);
            }
        }, filter);
    }

    /**
     * 递归删除文件
     * 
     * @param delete 删除源
     * @param filter 过滤器,允许传入null
     */
    public static void recursionDelete(File delete, FileFilter filter) {
        recursion(delete, new FileFilter() {
            @Override
            public boolean accept(File o) {
                // Because recursion visits children before their parent, a directory is emptied
                // before its own delete is tried; each delete result is ignored.
                return o.delete();
            }
        }, filter);
    }

    /**
     * Depth-first, post-order walk. The filter is asked about every node, root included, and a
     * rejected directory is neither descended into nor passed to execute; a null, missing or
     * rejected root does nothing.
     */
    public static void recursion(File root, FileFilter execute, FileFilter filter) {
        if (execute != null && root != null && root.exists()
                && (filter == null || filter.accept(root))) {
            if (root.isDirectory()) {
                String list[] = null;
                try {
                    list = root.list();
                } catch (SecurityException e) {
                }

                // A null listing, from an I/O error or a SecurityException, counts as no children,
                // but execute still runs on the directory.
                if (list != null)
                    for (String one : list) {
                        recursion(new File(root, one), execute, filter);
                    }
            }
            execute.accept(root);
        }
    }

    public static void closeInputStream(InputStream is) {
        if (is != null) {
            try {
                is.close();
            } catch (IOException e) {
            }
        }
    }

    public static void closeOutputStream(OutputStream os) {
        if (os != null) {
            try {
                os.close();
            } catch (IOException e) {
            }
        }
    }

}
