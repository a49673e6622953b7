/*
 * Writes text or stream content to files. Each method opens a FileOutputStream, which creates or
 * truncates the target, and closes it in a finally block even when writing fails.
 */
package cn.com.soldetro.saleassistantphone.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;

public class IOUtil {

    /**
     * 以UTF-8写入文本文件
     */
    public static void writeTextFile(String text, File file) throws IOException {
        Writer writer = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
        try {
            writer.write(text);
        } finally {
            writer.close();
        }
    }

    /**
     * 复制流的全部内容到文件
     */
    public static void copy(InputStream in, File file) throws IOException {
        OutputStream out = new FileOutputStream(file);
        try {
            byte[] buff = new byte[8192];
            int i;
            // read returns -1 at the end of the stream, and only the first i bytes of the buffer
            // are new, so write uses that count. The input stream is left open for the caller;
            // ZipUtil depends on this to go on to the next entry.
            while ((i = in.read(buff)) != -1) {
                out.write(buff, 0, i);
            }
        } finally {
            out.close();
        }
    }
}
