/*
 * Downloads server files into one data folder over a shared OkHttpClient. The two public methods
 * differ only in the file name they pick: getOkFile uses the url's id query parameter, and getFile
 * uses the url's MD5 plus ".download". Both hand the name to download, which streams the body to a
 * ".part" file and renames it into place. download returns null on any failure.
 */
package cn.com.soldetro.saleassistantphone.init;

import android.content.Context;
import android.net.Uri;

import cn.com.soldetro.saleassistantphone.util.IOUtil;
import cn.com.soldetro.saleassistantphone.util.MD5Util;

import java.io.File;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 下载服务器文件到数据目录
 */
public class DataHandler {
    private final OkHttpClient client = new OkHttpClient();
    String dataFolder;

    public DataHandler(Context context, String dataFolder) {
        this.dataFolder = dataFolder;
    }

    /**
     * 下载文件，以地址中的id命名保存
     */
    public File getOkFile(String url) {
        return download(url, new File(dataFolder, Uri.parse(url).getQueryParameter("id")));
    }

    /**
     * 立即下载文件，以地址的MD5命名保存，失败时返回null
     */
    public File getFile(String url) {
        return download(url, new File(dataFolder, MD5Util.encode(url) + ".download"));
    }

    private File download(String url, File target) {
        try {
            Response response = client.newCall(new Request.Builder().url(url).build()).execute();
            try {
                // A non-2xx status returns null before any file is created, and the finally block
                // still closes the response.
                if (!response.isSuccessful()) {
                    return null;
                }
                // 先写入临时文件，下载完整后再改名
                File part = new File(target.getPath() + ".part");
                IOUtil.copy(response.body().byteStream(), part);
                return part.renameTo(target) ? target : null;
            } finally {
                response.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
