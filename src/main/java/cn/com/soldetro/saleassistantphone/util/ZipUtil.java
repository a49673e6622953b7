/*
 * Extracts every entry of a zip file under a target directory. Directory entries become folders.
 * File entries get their parent folders created and their bytes copied straight from the zip
 * stream.
 */
package cn.com.soldetro.saleassistantphone.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipUtil {

    /**
     * 解压zip文件到目录
     */
    public static void unZipFile(String zipPath, String targetDir) throws IOException {
        ZipInputStream zip = new ZipInputStream(new FileInputStream(zipPath));
        try {
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                File file = new File(targetDir, entry.getName());
                if (entry.isDirectory()) {
                    file.mkdirs();
                } else {
                    // Creating the parent here also covers zips that list a nested file without a
                    // separate directory entry.
                    file.getParentFile().mkdirs();
                    // IOUtil.copy stops at the end of the current entry and does not close the
                    // stream, so the next getNextEntry can continue; the finally block closes the
                    // zip once.
                    IOUtil.copy(zip, file);
                }
            }
        } finally {
            zip.close();
        }
    }
}
