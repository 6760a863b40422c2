/*
 * Static helpers to percent-encode text, build and parse query strings into Bundles, make
 * timestamps and nonces, parse date strings and check JSON text shape. encodeUrlEx keeps
 * unreserved characters and encodes each run of other characters as UTF-8 bytes. notiUrl2Bundle
 * takes TYPE from a path segment and ID from the query key that TYPE selects.
 */
package com.caltevan.global.floatingmsgproxy.net.util;

import android.os.Bundle;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

public class SfUtil {

    public static String encodeUrl(String in) 	{
		String value = null;
		try 	{
			value = URLEncoder.encode(in.replace(" ", "%20"), "UTF-8"); 
		} 
		catch ( UnsupportedEncodingException e ) 	{
			e.printStackTrace();
		} 
		return value;
	}

	public static String encodeUrlEx(String s) {
		if (s == null) {
			throw new NullPointerException();
		}
		StringBuilder buf = null;
		try {
			buf = new StringBuilder(s.length() + 16);
			int start = -1;
			for (int i = 0; i < s.length(); i++) {
				char ch = s.charAt(i);
				// Letters, digits and "-._~" are copied unchanged; any other character starts or
				// extends a pending run.
				if ((ch >= 'a' && ch <= 'z') || (ch >= 'A' && ch <= 'Z')
						|| (ch >= '0' && ch <= '9')
						|| "-._~".indexOf(ch) > -1) {
					if (start >= 0) {
						// A whole run is encoded at once, so a surrogate pair becomes its four
						// UTF-8 bytes; "é" becomes "%C3%A9".
						convert(s.substring(start, i), buf);
						start = -1;
					}
					if (ch != ' ') {
						buf.append(ch);
					} else {
						buf.append("%20");
					}
				} else {
					if (start < 0) {
						start = i;
					}
				}
			}
			// A run that reaches the end of the string is flushed here.
			if (start >= 0) {
				convert(s.substring(start, s.length()), buf);
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return buf.toString();
	}

	private static void convert(String s, StringBuilder buf) 
			throws UnsupportedEncodingException {
		byte[] bytes = s.getBytes("UTF-8");
		for (int j = 0; j < bytes.length; j++) {
			buf.append('%');
			// The high nibble comes first: byte 0xC3 gives "C" then "3"; masking after int
			// promotion keeps negative bytes in range.
			buf.append("0123456789ABCDEF".charAt((bytes[j] & 0xf0) >> 4));
			buf.append("0123456789ABCDEF".charAt(bytes[j] & 0xf));
		}
	}

	
	public static String generateTimestamp() {
		// Seconds since the epoch, not milliseconds.
		return Long.toString(System.currentTimeMillis() / 1000);
	}

	public static String generateNonce() {
		Random generator = new SecureRandom();
		// A signed long, so the text may begin with '-'.
		return Long.toString(generator.nextLong());
	}

	public static Bundle decodeUrl2Bundle(String s) {
		Bundle params = new Bundle();
		if (s != null) {
			String array[] = s.split("&");
			for (String parameter : array) {
				// Parts without '=' are dropped, and "a=b=c" stores only "b" for key a.
				String v[] = parameter.split("=");
				if( v.length >= 2 ) {
					params.putString(URLDecoder.decode(v[0]),
							URLDecoder.decode(v[1]));
				}
			}
			return params;
		}
		return params;
	}

	public static Bundle notiUrl2Bundle(String strUrl) {

	    Bundle params = new Bundle();
	    if (strUrl!=null) {
	    	// data splits on '?', '&' and '#'; uris splits the whole URL on '/' and '.'.
	    	String data[] = strUrl.split("[?&#]"); // []안은 구분자로 정의된 내용 & ? # 이 들어갑니다.
	    	String uris[] = strUrl.split("[/\\.]");
	    	// 이렇게 파싱하지 않으면 경로만 있는 짧은 URL의 데이터를 파싱할 수 없음.
	    	
	    	for (String parameter : data) {
	    		String states[] = parameter.split("=");
	    		if (states.length==0) continue;
	    		else if (states.length==1) {
	    			// Empty pieces count, so a/b.c/d.e/photo splits into a, b, c, d, e, photo and
	    			// TYPE becomes photo.
	    			String name[] = states[0].split("[/\\.]");
	    			if (name.length>5)params.putString("TYPE", states[0].split("[/\\.]")[5]);
	    		} else if (states.length==2) { // m=mission 일때는 m이 2개가 되므로 split를 이용하여 분석되지 않는다
	    			params.putString(states[0], states[1]);
	    		}
	    	}
	    	
	    	// When ".php" is absent, the last '/' segment of the whole URL is stored.
	    	String php[] = strUrl.split("\\.php");
	    	if (php.length>0) { // 값이 없으면 .php인것이므로 처리되지 않음
	    		String uphp[] = php[0].split("/");
	    		params.putString(".php", uphp[uphp.length -1]); // photo, profile
	    	}

	    	// TYPE picks the query key copied into ID; any other TYPE leaves ID unset.
	    	String type = params.getString("TYPE");
	    	if ("photo".equals(type)) 		params.putString("ID", params.getString("pid")); // 사진
			else if ("profile".equals(type)) 	params.putString("ID", params.getString("id")); // 프로필
			else if ("permalink".equals(type)) 	params.putString("ID", params.getString("id")); // blog or cafe
			else if ("group".equals(type)) 		params.putString("ID", params.getString("gid")); // 그룹
			else if ("event".equals(type)) 		params.putString("ID", params.getString("eid")); // 이벤트

			else if ("album".equals(type)) 		params.putString("ID", params.getString("aid")); // 공유앨범

			else if ("note".equals(type))
				params.putString("ID", params.getString("note_id")); // 게시물
			
			else if ("notes".equals(type)) { // 게시물 (경로 마지막 부분이 note_id)
				params.putString("TYPE", "note");
				// The note id comes from the last piece of the URL split on '/' and '.'.
				params.putString("note_id", uris[uris.length - 1]);
				params.putString("ID", params.getString("note_id"));
			}

			else if ("video".equals(type)) 		params.putString("ID", params.getString("v"));

			else if ("l".equals(type)) {
				params.putString("TYPE", "link");
				params.putString("ID", params.getString("u"));
			}

	    	return params;
	    }
	    
	    return params;

	 }
	
	public static Long toTimestamp( String parsedTime ) {
		
		String inputPattern = "yyyy-MM-dd'T'HH:mm:ssZ";
		    SimpleDateFormat formatter = new SimpleDateFormat( inputPattern );
		    Date date = new Date();
		    try { 
		      // On a parse failure date keeps its initial new Date(), so the current time is
		      // returned.
		      date = formatter.parse( parsedTime ); 
		      
		    } catch( Exception e ) {
		      e.printStackTrace();
		    }

		    Timestamp timestamp = new Timestamp( date.getTime() );
		    return timestamp.getTime(); // return your timestamp
	}
	
	public static Long toTimestampForTwitter( String parsedTime ) {
	    String inputPattern = "EEE MMM dd HH:mm:ss Z yyyy";
	    // An English locale lets day and month names parse whatever the device locale is.
	    SimpleDateFormat formatter = new SimpleDateFormat( inputPattern, Locale.ENGLISH );
	    Date date = new Date();
	    try {
	      date = formatter.parse( parsedTime );
	    } catch( Exception e ) {
	      e.printStackTrace();
	    }    

	    Timestamp timestamp = new Timestamp( date.getTime() );
	    return timestamp.getTime(); // return your timestamp
	}

	public static boolean isJsonArray(String jsonString) {
		if (jsonString.isEmpty()) {
			return false;
		}
		// Only the first character is checked, so leading whitespace returns false.
		return jsonString.charAt(0) == '['; 
	}
	
	public static boolean isJsonEmpty(String jsonString) {
		if (jsonString == null || jsonString.isEmpty()) {
			return true;
		}
		
		// "[]" is empty, "[1]" is not (length 3), and "{}" returns false.
		return jsonString.charAt(0) == '[' && jsonString.length() <= 2; // if empty, just  "[]". 
	}

	public static String bundle2QueryString(Bundle parameters) {
		if (parameters == null) {
		    // Null gives null, an empty bundle gives "", and no '?' is ever added.
		    return null;
		}
		
		int cnt = 0;
		StringBuilder sb = new StringBuilder();
		
		if (!parameters.isEmpty()) {
		    for (String key : parameters.keySet()) {
		        sb.append(key + "=" + encodeUrlEx(parameters.getString(key)));
		        cnt++;
		        
		        if(cnt != parameters.size()) {
		        	sb.append("&");
		        }
			}
		}

		return sb.toString();
	}

	/**
	 * 페이징뷰!!
	 */
	public static Bundle pagingUrl2Bundle(String inputUrl) {
		Bundle params = new Bundle();
	    if (inputUrl!=null) {
	    	String urlParts[] = inputUrl.split("\\?");  //  ? 문자를 기준으로 앞부분를 빼면 urlParts[0]에 저장된다.
	    	// A '?' must be present, since urlParts[1] is read directly.
	    	String pairs[] = urlParts[1].split("&");
	    	for (String parameter : pairs) {
	    		if (parameter!=null && parameter.trim().length()>0) {
	    			String v[] = parameter.split("=");
	    			params.putString(URLDecoder.decode(v[0]), URLDecoder.decode(v[1]));
	    		}
	    	}
	    	return params;
	    }
	    
	    return params;
	}
	
	public static String arrayToString(String[] array, String separator) {
		if (array == null || separator == null) {
		    return null;
		}
		
		StringBuilder result = new StringBuilder();
		int i;
		// {"a","b","c"} with "," gives "a,b,c"; an empty array gives "".
		if (array.length > 0) {
			result.append(array[0]);

		    for (i=1; i < array.length; i++) {
		       result.append(separator).append(array[i]);
		    }
		}
		return result.toString();
	}
}
