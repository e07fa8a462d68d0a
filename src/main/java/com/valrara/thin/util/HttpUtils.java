/*
 * Downloads a URL to a local file over HttpURLConnection, using the system proxy on mobile data.
 * downloadFileWithTimeouts creates the target folder and opens the connection through
 * openUrlConnection and openConnection. It then sets the user agent and timeouts and streams the
 * body into a sibling temporary file. That file is renamed into place only after the whole body is
 * written, and every failure is logged and reported as false rather than thrown.
 */
package com.valrara.thin.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.text.TextUtils;

import com.valrara.thin.config.PathConfig;
import com.valrara.thin.net.RequestHelper;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.util.Map;

/**
 * download file utility functions
 * <p/>
 */
public final class HttpUtils {

  /**
   * isCancelled is polled after each chunk is written, and onProgress gets that chunk's byte
   * count, not the running total.
   */
  public interface DownloadListener {
    void onProgress(int bytesRead);
    boolean isCancelled();
  }

  public static boolean downloadFile(Context context, String url, String toFile) {
    // Zero timeouts leave the connection's own defaults, and no listener is attached.
    return downloadFileWithTimeouts(context, url, toFile, 0, 0, null);
  }

  public static boolean isNetworkConnected(NetworkInfo aNetworkInfo) {
    return aNetworkInfo != null && aNetworkInfo.isConnectedOrConnecting();
  }

  public static boolean downloadFileWithTimeouts(Context context, String url, String toFile, int connectTimeout, int readTimeout, DownloadListener listener) {

    if (PathConfig.enabled) Logger.d("TH.HttpUtils", "Downloading [" + url + "] to " + toFile + " with timeouts: " + connectTimeout + ", " + readTimeout);
    BufferedInputStream in = null;
    BufferedOutputStream output = null;
    HttpURLConnection urlConnection = null;

    try {

      try {
        // For "/sdcard/a/b.apk" the folder is "/sdcard/a". A path with no slash makes substring
        // throw, which is swallowed here.
        final String toDir = toFile.substring(0, toFile.lastIndexOf('/'));
        new File(toDir).mkdirs();  // 确保path路径存在
      } catch (Exception ex) {
        // 创建文件夹不管成功或失败，无须向外抛出异常
      }

      urlConnection = (HttpURLConnection) openUrlConnection(context, url);
      applyTimeouts(urlConnection, connectTimeout, readTimeout);

      in = new BufferedInputStream(urlConnection.getInputStream(), 8 * 1024);
      final File fToFile = new File(toFile);
      // 下载到临时文件
      final String toTmpFile = toFile + ".te";
      output = new BufferedOutputStream(new FileOutputStream(toTmpFile), 8 * 1024);
      int bytesRead = 0;
      byte[] buffer = new byte[8 * 1024];

      while ((bytesRead = in.read(buffer)) > 0) {
        output.write(buffer, 0, bytesRead);
        if (listener != null) {
          if (listener.isCancelled()) {
            // 取消下载
            Logger.w("TH.HttpUtils", "Downloading of [" + url + "] cancelled");
            // A cancelled download returns false and leaves the partial temporary file on disk.
            return false;
          } else {
            listener.onProgress(bytesRead);
          }
        }
      }

      // Closing flushes the buffered bytes so the file is complete before it is renamed.
      output.close();

      // 下载成功，临时文件重新命名为要下载文件的文件名
      File tempFile = new File(toTmpFile);
      // renameTo reports failure by returning false rather than throwing, so its result is
      // checked.
      if (!tempFile.renameTo(fToFile)) {
        Logger.w("TH.HttpUtils", "Renaming " + toTmpFile + " to " + toFile + " failed");
        return false;
      }

      if (PathConfig.enabled) Logger.d("TH.HttpUtils", "downloadFile completed successfully [" + url + "]");
      return true;

    } catch (Exception ex) {
      Logger.e("TH.HttpUtils", "Error in downloadFile [" + url + "]", ex);

    } finally {
      // Runs on success, cancellation and error alike, releasing the connection and both streams
      // and ignoring close errors.
      if (urlConnection != null) {
        urlConnection.disconnect();
      }
      if (output != null) {
        try {
          output.close();
        } catch (IOException ioe) {
          // ignore
        }
      }
      if (in != null) {
        try {
          in.close();
        } catch (IOException ioe) {
          // ignore
        }
      }
    }

    return false;
  }

  private static void applyTimeouts(URLConnection urlConnection, int connectTimeout, int readTimeout) {
    HttpUtils.configureConnection(urlConnection, connectTimeout, readTimeout, null, null);
  }

  /**
   * Sets User-Agent to "UA" when none is given and applies only positive timeouts. It then adds
   * any extra headers, which can replace the user agent.
   */
  private static void configureConnection(URLConnection urlConnection, int connectTimeout, int readTimeout, String useragent, Map<String, String> headers) {
    urlConnection.setRequestProperty("User-Agent", TextUtils.isEmpty(useragent) ? "UA" : useragent);

    if (connectTimeout > 0) {
      urlConnection.setConnectTimeout(connectTimeout);
    }

    if (readTimeout > 0) {
      urlConnection.setReadTimeout(readTimeout);
    }

    if (headers != null) {
      for (Map.Entry<String, String> entry : headers.entrySet()) {
        urlConnection.setRequestProperty(entry.getKey(), entry.getValue());
      }
    }
  }

  private static URLConnection openUrlConnection(Context context, String url) throws IOException {
    // The string passes through RequestHelper.mapUrl before parsing; a malformed result throws
    // MalformedURLException, which the download method catches.
    URL u = new URL(RequestHelper.mapUrl(url));
    return openConnection(context, u);
  }

  /**
   * Uses the system default proxy only on an active mobile connection that has both a host and a
   * port. Otherwise, including when no network is active, it connects directly.
   */
  private static URLConnection openConnection(Context context, URL url) throws IOException {
    NetworkInfo aNetworkInfo = getActiveNetworkInfo(context);
    if (isMobileConnected(aNetworkInfo)) {
      String pHost = Proxy.getDefaultHost();
      int port = Proxy.getDefaultPort();
      if (-1 != port && !TextUtils.isEmpty(pHost)) {
        if (PathConfig.enabled) {
          Logger.d("TH.HttpUtils", "Connecting through proxy " + pHost + ":" + port);
        }
        // The system default proxy is an HTTP proxy, so the proxy type is HTTP for both "http"
        // and "https" URLs.
        java.net.Proxy.Type ProxyType = java.net.Proxy.Type.HTTP;
        java.net.Proxy proxy = new java.net.Proxy(ProxyType, new InetSocketAddress(
                pHost, port));
        return url.openConnection(proxy);
      }
    }
    return url.openConnection();
  }

  public static NetworkInfo getActiveNetworkInfo(Context context) {
    ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    return manager.getActiveNetworkInfo();
  }

  public static boolean isMobileConnected(NetworkInfo aNetworkInfo) {
    // A null NetworkInfo counts as not connected, so this is null-safe.
    return isNetworkConnected(aNetworkInfo)
            && aNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE;
  }

}
