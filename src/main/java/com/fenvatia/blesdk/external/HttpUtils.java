/*
 * Sends form-encoded POST requests and builds request signatures from parameters and the SDK's app
 * secret. doPost remembers the last URL in a static field, so a call with a null URL posts again
 * to the previous address. getDecodeSign hashes the parameters plus the secret and turns the hex
 * digest into raw bytes with hex2byte. It then Base64-encodes and URL-encodes those bytes.
 */
package com.fenvatia.blesdk.external;

import com.fenvatia.blesdk.common.Base64Encoder;
import com.fenvatia.blesdk.common.Md5Util;
import com.fenvatia.blesdk.framewrok.core.BleFactory;
import com.fenvatia.blesdk.log.Log;
import com.valrara.thin.net.RequestHelper;
import com.valrara.thin.util.os.FileUtils;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

public class HttpUtils {
	private static final String TAG = "HttpUtils";
	private static URL url = null;
	
	/** 
     * 向指定的URL发送post请求
     *  
     * @param StringUrl 具体的URL地址 
     * @param content 要提交的数据 
     */ 

	public static String doPost(String StringUrl, String content) {
		InputStream is = null;
		BufferedReader br = null;
		String result = "";
		HttpURLConnection conn = null;
		DataOutputStream out = null;
		URL url = HttpUtils.url;
		try {
			if(StringUrl!=null)							
			{
				// The given address is passed through RequestHelper.mapUrl before it is opened and
				// remembered.
				HttpUtils.url = url = new URL(RequestHelper.mapUrl(StringUrl));					
			}
			conn = (HttpURLConnection) url.openConnection();
			conn.setDoInput(true);												
			conn.setDoOutput(true);										
			conn.setRequestMethod("POST");								
			conn.setUseCaches(false);										
			conn.setInstanceFollowRedirects(false);										
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");				
			conn.connect();													

			Log.debug(TAG, "url:" + url + " content:" + content);

			out = new DataOutputStream(conn.getOutputStream());
			out.writeBytes(content);												
			out.flush();														
			out.close(); 													

			is = conn.getInputStream(); 										
			br = new BufferedReader(new InputStreamReader(is));

			String tempStr = "";
			while ((tempStr = br.readLine()) != null) 			
			{
				result += tempStr;	
			}

			if (is != null) {
				is.close();	
			}

			br.close();	

			if (conn != null) {
				conn.disconnect();											
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
			result = null;
		} catch (IOException e) {
			e.printStackTrace();
			result = null;
		} catch (Exception e) {
			e.printStackTrace();
			result = null;
		} finally {
			// Runs on success and failure alike, closing each stream and disconnecting again.
			FileUtils.closeQuietly(out);
			FileUtils.closeQuietly(br);
			FileUtils.closeQuietly(is);
			if (conn != null) {
				conn.disconnect();
			}
		}
		return result;
	}
	
	/**
     * 生成参数签名: MD5(参数+AppSecret) 转字节后 Base64 编码, 再做 URL 编码
     * @param params：签名前的参数
     */
    public static String getDecodeSign(String params){
    	
    	String appSecret = BleFactory.getInstance().getAppSecret();
    	
    	String signBeforeMD5 = params+appSecret;
    	// The digest's hex text is lowercased and decoded back to bytes, so 32 hex characters
    	// become 16 bytes before Base64. URL encoding afterwards keeps +, / and = intact as a
    	// parameter value.
    	byte[] keyValueBytes = Md5Util.md5(signBeforeMD5).toLowerCase().getBytes();		
    	byte[] keybytes = hex2byte(keyValueBytes);	
    	String safyBase = Base64Encoder.encode(keybytes);
    	
    	String safe = null;
    	
    	try {
    		safe = URLEncoder.encode(safyBase,"UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
    	return safe;
    }
    /**
     * Parses ASCII hex pairs into bytes, e.g. "ff10" becomes {-1, 16} because 255 is cast to byte.
     * An odd length throws IllegalArgumentException, and a non-hex pair throws
     * NumberFormatException.
     */
    public static byte[] hex2byte(byte[] b) {	
    	
		if ((b.length % 2) != 0) 
			throw new IllegalArgumentException("异常");	
		
		byte[] b2 = new byte[b.length / 2];
		
		for (int n = 0; n < b.length; n += 2) {		
			String item = new String(b, n, 2);						
			b2[n / 2] = (byte) Integer.parseInt(item, 16);			
		}
		
		return b2;
	}
}
