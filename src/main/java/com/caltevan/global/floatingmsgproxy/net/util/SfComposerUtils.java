/*
 * Turns Bundle string parameters into a query string, a form-encoded body, a JSON string or an MD5
 * signature. The signature drops excluded keys from the caller's bundle, builds key=value strings
 * with values cut to 50 characters, sorts them ignoring case, joins them with no separator,
 * appends the secret and hashes the result. The digest is converted to hex by SfHexUtil, and
 * toMD5String lowercases it.
 */
package com.caltevan.global.floatingmsgproxy.net.util;

import android.os.Bundle;

import com.caltevan.global.floatingmsgproxy.utils.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Comparator;

import org.json.JSONException;
import org.json.JSONObject;

public class SfComposerUtils {
	
	static final private char[] digits = {'0', '1', '2', '3', '4', '5', '6', '7',
		'8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};
	
	/**
	 * Whole key=value strings are compared, so "a=1" sorts before "ab=2" because '=' comes before
	 * 'b'.
	 */
	static private Comparator<String> paramComparator = new Comparator<String>() {
		public int compare(String arg0, String arg1) {
			return arg0.compareToIgnoreCase(arg1);
		}
	};
	
	public static String createQueryString(Bundle parameters) {
		int cnt = 0;
		StringBuilder sb = new StringBuilder();
		
		// An empty bundle yields an empty string with no '?'.
		if (!parameters.isEmpty()) {
		    sb.append("?");
		    for (String key : parameters.keySet()) {
		        // Values go through encodeUrlEx, which throws on null; keys are appended
		        // unencoded.
		        sb.append(key+"="+SfUtil.encodeUrlEx(parameters.getString(key)));
		        cnt++;
				
		        // The counter keeps a '&' from following the last pair.
		        if(cnt != parameters.size()){
		        	sb.append("&");
		        }
			}
		}

		return sb.toString();
	}

	public static String generateMD5Signature(Bundle bParams, String secreteKey) {
		return generateMD5Signature(bParams, secreteKey, null);
	}

	public static String generateMD5Signature(Bundle bParams, String secreteKey, String[] excludeList) {

		if (bParams == null || bParams.size() == 0) {
			Log.e("ProxyApplication","It is an empty  bundle!!");
			return null;
		}

		if (secreteKey == null) {
			Log.e("ProxyApplication", "secreteKey==null!!");
			return null;
		}

		if (excludeList == null || excludeList.length == 0) {
			Log.i("ProxyApplication","excludeParams==null, make MD5 sig without Exclude Params");
		} else {
			for (String excludeParam : excludeList) {
				// The keys are removed from the caller's bundle, so they are gone after this call
				// returns.
				bParams.remove(excludeParam);
			}
		}

		String [] strParams	= new String[bParams.size()];

		int		i = 0;

		for (String key : bParams.keySet()) {
			StringBuilder buf = new StringBuilder();

			buf.append(key);
			buf.append("=");

			String strValue;

			// A 60-character value adds only its first 50 characters to the signed text.
			if (bParams.getString(key).length() > 50) {
				strValue = bParams.getString(key).substring(0, 50);
				Log.d("ProxyApplication","value is long than 50__key:" + key + "__value:" + strValue);
			} else {
				strValue = bParams.getString(key);
			}

			buf.append(strValue);
			strParams[i] = buf.toString();
			i++;
		}

		Arrays.sort(strParams,paramComparator);


		StringBuilder bufResult = new StringBuilder();

		for (int ii =0 ; ii < strParams.length ; ii++) {
			bufResult.append(strParams[ii]);
		}

		// The secret follows the sorted pairs directly: pairs a=1 and b=2 give "a=1b=2" plus the
		// secret.
		bufResult.append(secreteKey);
		Log.d("ProxyApplication","MD5 signature base length:" + bufResult.length());

		return getMD5String(bufResult.toString());		
	}

	
	private static String getMD5String( String str )
	{
		if( str == null )
		{
			Log.e("ProxyApplication","getMD5String str==NULL!!");
			return null;
		}
		
		// getBytes here uses the platform default charset.
		String strMD5 = SfHexUtil.bytes2HexStr( md5Encode( str.getBytes() ) );
			
		Log.d("ProxyApplication","__MD5[" + strMD5+"]");
		
		return strMD5;
	}
	
		
	private static byte[] md5Encode( byte[] bytes )		
	{
		byte[] bs = null;
		
		try		
		{
			MessageDigest directDigest = MessageDigest.getInstance("MD5");
			directDigest.update( bytes );
			
			bs = directDigest.digest();
		}		
		catch( Exception ex)
		{}
				
		return bs;
	}


	public static String toParams(Bundle bParams) {

		StringBuilder buf = new StringBuilder();

		try {
			for (String key : bParams.keySet()) {
				if (buf.length() > 0) {
					buf.append("&");
				}
				// Unlike createQueryString, both key and value are UTF-8 form-encoded and no
				// leading '?' is added.
				buf.append(URLEncoder.encode(key, "UTF-8"));
				buf.append("=");
				buf.append(URLEncoder.encode(bParams.getString(key), "UTF-8"));
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		Log.d("ProxyApplication","SfRrComposerUtil : toParams() - " + buf.toString());
		return buf.toString();
	}
	

	public static String  toJsonString(Bundle bParams) {
		String jsonString = null;
		JSONObject    jsonObj = new JSONObject();

		try {

			for (String key : bParams.keySet()) {
				// Every value is read with getString, so JSON values are strings or null.
				jsonObj.put(key, bParams.getString(key));
			}
			
			jsonString = jsonObj.toString();			

		} catch (JSONException e) {
			Log.e("ProxyApplication","SfRrComposerUtil : toJsonString() - "+e.toString());
			e.printStackTrace();
		}

		return jsonString;
	}



	public static String toMD5String(String str) {
		return SfComposerUtils.getMD5String(str).toLowerCase();
	}

}
