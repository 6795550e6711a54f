/*
 * Saves web pages for offline reading. cachePage downloads the HTML with OkHttp, parses it with
 * Jsoup and downloads each img src into a folder for that URL. It then rewrites those src
 * attributes to the local file paths and writes the page beside them. Each URL's folder sits under
 * offline_web in the app cache and is named from the URL's hash; an existing folder is deleted
 * first, and any failure deletes it again and returns null. Deletion goes through deleteCacheDir,
 * which refuses paths outside the internal or external cache directory.
 */
package com.xb.topnews.cache;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.URLUtil;

import com.xb.topnews.NewsApplication;
import com.zhy.http.okhttp.OkHttpUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Response;

import org.apache.commons.io.FileUtils;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class OfflineWebCache {

    private static final String TAG = OfflineWebCache.class.getSimpleName();

    /**
     * Copies the stream from response.body() into targetDirPath/filename in 2 KB chunks and
     * creates the folder if needed. An existing file of that name is overwritten. The finally block
     * closes everything even when the copy throws, and errors on close are ignored.
     */
    private static File downloadToFile(Response response, String targetDirPath, String filename) throws IOException {
        InputStream is = null;
        FileOutputStream os = null;
        byte[] buf = new byte[2048];
        int len;

        File saved;

        try {
            is = response.body().byteStream();
            File targetDir = new File(targetDirPath);

            if (!targetDir.exists()) {
                targetDir.mkdirs();
            }

            saved = new File(targetDir, filename);

            os = new FileOutputStream(saved);

            // read returns -1 at the end of the stream; only len bytes are written because the
            // last chunk may be shorter than 2048.
            while ((len = is.read(buf)) != -1) {
                os.write(buf, 0, len);
            }

            os.flush();
        } finally {
            try {
                // Closing the body releases the response. An IOException here skips is.close, but
                // os is still closed in its own try.
                response.body().close();

                if (is != null) {
                    is.close();
                }

            } catch (IOException ignored) {}

            if (os != null) {
                try {
                    os.close();
                } catch (IOException ignored) {}
            }
        }

        return saved;
    }


    /**
     * 解析和下载图片, 同时更换URL
     * @param context 上下文
     * @param url 要缓存的页面URL
     * @return 缓存的HTML文件路径, null: 失败
     */
    public static String cachePage(Context context, String url) {


        String parent;
        // The internal cache directory is preferred; the external one is used only when
        // getCacheDir returns null.
        if (context.getCacheDir() != null) {

            parent = context.getCacheDir() + File.separator + "offline_web";
        } else {

            parent = context.getExternalCacheDir() + File.separator + "offline_web";
        }


        File parentDir = new File(parent);
        if (!parentDir.exists()) {
            // mkdir does not create missing parents, so this depends on the cache directory
            // existing; a failure aborts with null.
            boolean createParentResult = parentDir.mkdir();

            new StringBuilder("1. create offline_web directory: ")
                    .append(parentDir.getAbsolutePath())
                    .append(" result: ")
                    .append(createParentResult);
            if (!createParentResult) {
                return null;
            }
        }

        // 该URL的缓存根目录
        String pageDirStr = parent + File.separator + Integer.toHexString(url.hashCode());

        // The folder name is the hex of url.hashCode(), so a hash of -1 gives ffffffff. The same
        // URL always maps to the same folder, and URLs with equal hashes share one.
        File pageDir = new File(pageDirStr);

        // Deleting first means a re-cache starts empty instead of mixing old and new images.
        if (pageDir.exists()) {
            // 册除已缓存
            deleteCacheDir(pageDirStr);
        }

        // If the folder cannot be created, pageDirStr becomes null and the method returns null
        // without downloading anything.
        if (!pageDir.mkdir()) {
            pageDirStr = null;
        }

        String result;

        if (pageDirStr == null) {
            result = null;
        } else {



            // html文件
            String html = downloadHtml(url);
            new StringBuilder("3. download html: ")
                    .append(html != null);


            // 异常情况, 当前页面缓存不成功, 删除当前页面缓存目录
            if (html == null) {
                // The empty folder is removed so a failed download leaves nothing behind.
                deleteCacheDir(pageDirStr);
                result = null;
            } else {

                // 使用Jsoup解析
                Document doc = Jsoup.parse(html);

                // 从HTML文件解析出所有图片src URL (img[src])
                List<String> imgsUrl = extractImgUrls(doc);

                new StringBuilder("4. html imgs: ")
                        .append(imgsUrl);

                // 下载图片
                List<String> imgsResult = downloadImages(imgsUrl, pageDirStr);

                new StringBuilder("5. imgs downloaded to: ")
                        .append(imgsResult);

                // 修改img的src路径. imgsUrl与imgsResult的元素一一对应.
                doc = replaceImgSrc(doc, imgsUrl, imgsResult);


                // 存储HTML文件
                result = saveHtml(url, doc.html(), doc.charset(), pageDirStr);

                // 存储HTML异常
                if (result == null) {
                    // 删除当前页面缓存
                    deleteCacheDir(pageDirStr);
                    result = null;
                }

            }

        }

        // On success this is the path of the saved HTML file inside the page folder, which is the
        // form deletePageDir expects.
        return result;
    }

    /**
     * The result has one entry per input URL in the same order, with null where a download failed;
     * replaceImgSrc relies on this alignment.
     */
    private static List<String> downloadImages(List<String> imgsUrl, String parent) {
        List<String> result = new ArrayList<>(imgsUrl.size());

        for (int i = 0; i < imgsUrl.size(); i++) {
            result.add(i, downloadImage(imgsUrl.get(i), parent));
        }

        return result;
    }

    /**
     * 下载一张图片到目标目录
     * @param imgUrlStr 要下载的图片URL
     * @param targetDir 文件保存的目录
     * @return 文件保存的路径
     */
    private static String downloadImage(String imgUrlStr, String targetDir) {

        // Saves only when response.code() is in 200..299; otherwise returns null, as it does on an
        // IOException. The file name is the URL's hash before URLUtil.guessFileName's guess, so
        // images whose URLs guess the same name keep files of their own.
        String saved;

        try {
            Response response = OkHttpUtils.get().url(imgUrlStr).build().execute();

            new StringBuilder("download img: ").append(imgUrlStr).append(" response code:").append(response.code());
            if (response.code() >= 200 && response.code() < 300) {

                File imgSaved = downloadToFile(response, targetDir,
                        Integer.toHexString(imgUrlStr.hashCode()) + "_" + URLUtil.guessFileName(imgUrlStr, null, null));

                saved = imgSaved.getAbsolutePath();


                new StringBuilder("download img: ").append(imgUrlStr).append(" save to: ").append(saved);



            } else {
                saved = null;
                // The unused body is closed so the response is released.
                response.body().close();
            }
        } catch (IOException e) {
            saved = null;
            e.printStackTrace();
        }
        return saved;
    }





    /**
     * 存储HTML文件.
     * @param url 原始的URL
     * @param html jsoup解析的
     * @param parent 要存储到的父目录
     * @return 文件保存的路径, null: 存储失败
     */
    private static String saveHtml(String url, String html, Charset charset, String parent) {

        // The file name comes from URLUtil.guessFileName on the page URL, and doc.charset() from
        // Jsoup sets the encoding the text is written in.
        final String htmlFilename = URLUtil.guessFileName(url, null, null);

        String result;

        result = parent + File.separator + htmlFilename;

        File file = new File(result);

        try {
            // FileUtils.writeStringToFile creates missing parent folders and replaces an existing
            // file.
            FileUtils.writeStringToFile(file, html, charset);


        } catch (IOException e) {
            e.printStackTrace();
            result = null;
        }

        return result;
    }

    /**
     * 从HTML文件解析出所有图片src URL (img[src])
     *
     * @param doc Jsoup解析的元素
     * @return 图片src的集合
     */
    private static List<String> extractImgUrls(Document doc) {

        ArrayList<String> result = new ArrayList<>();

        Elements imgs = doc.getElementsByTag("img");
        for (Element e : imgs) {
            // Quotes are stripped, and backslashes and spaces are removed, so a src of a\b c.jpg
            // becomes abc.jpg; srcs that end up empty are skipped.
            String src = e.attr("src") // `img`标签`src`属性
                    .replaceAll("\"", "")
                    .replace('\\', ' ')
                    .replaceAll(" ", "");

            if (!TextUtils.isEmpty(src)) {
                result.add(src);
            }
        }

        return result;
    }



    /**
     * 更换整个文档的图片src路径
     *
     * @param doc 整个HTML文档Jsoup解析结果
     * @param imgsUrl 图片URL (原始src)
     * @param imgsResult 图片保存到的本地路径
     * @return 更换过图片src路径的doc
     */
    private static Document replaceImgSrc(Document doc, List<String> imgsUrl, List<String> imgsResult) {

        // A size mismatch means the lists are no longer index-aligned, so the method throws
        // instead of pairing the wrong entries.
        if (imgsUrl.size() != imgsResult.size()) {
            throw new IllegalArgumentException(
                    "imgUrls size:" + imgsUrl.size() + ", imgPaths size:" + imgsResult.size()+ ", not equals.");
        }

        // Duplicate srcs collapse to one key. Equal URLs hash and guess to the same file name, so
        // they map to the same path either way.
        Map<String, String> srcMap = new HashMap<>();
        for (int i = 0; i < imgsUrl.size(); i++) {
            srcMap.put(imgsUrl.get(i), imgsResult.get(i));
        }

        Elements imgs = doc.getElementsByTag("img");
        for (Element el : imgs) {
            // The lookup uses the raw src attribute, so an img is rewritten only when its raw src
            // equals a cleaned string from extractImgUrls. Entries whose download failed map to
            // null and keep their original src.
            String imgResult = srcMap.get(el.attr("src"));
            if (imgResult != null) {
                el.attr("src", imgResult);
            }
        }

        return doc;
    }





    /**
     * 删除缓存页面文件所在的单元目录及其中的所有文件和文件夹
     *
     * @param pageDir 缓存页面文件的路径
     * @return 是否删除成功
     */
    public static boolean deletePageDir(String pageDir) {
        // pageDir is the HTML file path returned by cachePage, so its parent is the folder for
        // that URL: .../offline_web/ffffffff/page.html deletes .../offline_web/ffffffff.
        File parent = new File(pageDir);

        return deleteCacheDir(parent.getParent());
    }


    /**
     *
     * @param url 要下载的html地址
     * @return null: 下载html失败
     * String: html
     */
    private static String downloadHtml(String url) {
        // Returns null when response.code() is outside 200..299 or when an IOException occurs.
        String html;
        try {
            Response response = OkHttpUtils.get().url(url).build().execute();

            new StringBuilder("get html: ").append(url).append(" response code: ").append(response.code());
            if (response.code() >= 200 && response.code() < 300) {
                // string() reads the whole body into memory and closes it, so this branch needs no
                // explicit close.
                html = response.body().string();

            } else {
                html = null;
                response.body().close();
            }

        } catch (IOException e) {
            e.printStackTrace();
            html = null;
        }

        return html;
    }


    /**
     * 删除缓存目录中的所有文件.
     *
     * 内部会判断是否是在cacheDir或者externalCacheDir目录.
     *
     * @param cacheDir 要删除的目录
     */
    private static boolean deleteCacheDir(String cacheDir) {

        boolean result;

        // The context comes from the NewsApplication singleton, so callers need not pass one.
        NewsApplication app = NewsApplication.getInstance();
        Context context = app.getApplicationContext();

        boolean isCacheDir;
        File internalCacheDir = context.getCacheDir();
        // This is a prefix test on path strings: any path starting with either cache directory's
        // absolute path passes.
        if (internalCacheDir != null && cacheDir.startsWith(internalCacheDir.getAbsolutePath())) {
            isCacheDir = true;
        } else {
            File externalCacheDir = context.getExternalCacheDir();
            isCacheDir = externalCacheDir != null && cacheDir.startsWith(externalCacheDir.getAbsolutePath());
        }

        if (!isCacheDir) {
            new StringBuilder("delete page path: ")
                    .append(cacheDir)
                    .append(", is not subdirectory of cache.");
            result = false;

        } else {

            File cacheDirFile = new File(cacheDir);


            try {
                // deleteDirectory removes the folder and all its contents; an IOException makes
                // the result false.
                FileUtils.deleteDirectory(cacheDirFile);
                result = true;
            } catch (IOException e) {
                result = false;
            }

            new StringBuilder("delete page path: ")
                    .append(cacheDir)
                    .append(" result:")
                    .append(result);
        }



        return result;
    }

}
