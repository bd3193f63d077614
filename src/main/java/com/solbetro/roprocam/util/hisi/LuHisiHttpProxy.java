/*
 * Wraps blocking HTTP GET requests to the device and reduces each response to a simpler answer: a
 * status code, a key's string, integer or boolean value, or a filled map. Every helper goes
 * through doHttpGetForContent, which runs one request at a time per proxy instance. The helpers
 * treat any non-200 status as failure, including the -1 that is set when the request throws. Key
 * lookups pass the body to LuHisiStringParser.getKeyValueMap and then read from the map it fills.
 */
package com.solbetro.roprocam.util.hisi;

import android.util.Log;

import java.util.Map;
import java.util.TreeMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;

public class LuHisiHttpProxy {
  private static final String TAG = "LuHisiHttpProxy";

  public static final String ZERO = "0";
  public static final String ONE = "1";
  public static final String TWO = "2";
  public static final String ON = "ON";
  public static final String OFF = "OFF";

  public static final String HTTPRESULT = "Success";
  public static final String SVRFUNCRESULT = "SvrFuncResult";

  public static final int FAILURE = -1;
  public static final int SUCCESS = 0;

  /**
   * The status and body of this call come back in the returned result.
   */
  public LuHisiHttpResult doHttpGetForContent(String url) {
    // Locks on the proxy so that one instance sends one request at a time; a new client is created
    // for each call.
    synchronized (this) {
      LuHisiHttpResult httpResult = new LuHisiHttpResult();
      HttpGet httpGet = new HttpGet(url);
      // Connection timeout of 10 seconds, given in milliseconds.
      httpGet.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
      try {
        Log.d(TAG, "try url = " + url);
        HttpClient httpClient = new DefaultHttpClient();
        HttpResponse response = httpClient.execute(httpGet);
        HttpEntity entity = response.getEntity();
        httpResult.statusCode = response.getStatusLine().getStatusCode();
        httpResult.content = EntityUtils.toString(entity);
        Log.d(TAG, "statusCode = " + httpResult.statusCode);
        Log.d(TAG, "content = " + httpResult.content);
        entity.consumeContent();
      } catch (Exception ex) {
        // Any caught exception, including a timeout, yields status -1 and the exception text as
        // content, so callers get a result object rather than an exception.
        httpResult.statusCode = LuHisiHttpResult.HTTP_EXCEPTION;
        Log.d(TAG, "Exception result.statusCode = " + httpResult.statusCode);
        httpResult.content = ex.toString();
        ex.printStackTrace();
      }
      return httpResult;
    }
  }

  public int doForSuccess(String url) {
    int value = FAILURE;
    LuHisiHttpResult result = doHttpGetForContent(url);
    if (result.statusCode == LuHisiHttpResult.HTTP_OK) {
      if (result.content != null) {
        // A body containing "Success" counts as success even if it also contains "SvrFuncResult".
        if (result.content.contains(HTTPRESULT)) {
          value = SUCCESS;
        } else if (result.content.contains(SVRFUNCRESULT)) {
          // Reads the five characters at offsets 15 to 19 as the code, and non-digits there give
          // FAILURE. A 200 body that has neither marker also gives FAILURE.
          String valueStr = result.content.substring(15, 20);
          try {
            value = Integer.parseInt(valueStr);
          } catch (NumberFormatException e) {
            e.printStackTrace();
            value = FAILURE;
          }
        }
      }
    }
    Log.d(TAG, "doForSuccess value = " + value);
    return value;
  }

  public Boolean doForBoolean(String url) {
    // A missing "value" key or a failed request gives false, not null.
    String strValue = doForStringByKey(url, "value");
    return getBoolean(strValue);
  }

  public int doForMap(String url, Map<String, String> map) {
    LuHisiHttpResult result = doHttpGetForContent(url);
    if (result.statusCode != LuHisiHttpResult.HTTP_OK) {
      return FAILURE;
    }
    // Fills the caller's map, and a parser count of zero or less marks the body as unusable.
    int count = LuHisiStringParser.getKeyValueMap(result.content, map);
    Log.d(TAG, "doformap content = " + result.content);
    if (count <= 0) {
      return FAILURE;

    }
    return SUCCESS;
  }

  public int doForIntByKey(String url, String key) {
    int intValue = 0;
    String strValue = doForStringByKey(url, key);
    Log.d(TAG, "strValue = " + strValue);
    if (strValue == null) {
      return FAILURE;
    }
    try {
      intValue = Integer.parseInt(strValue);
    } catch (NumberFormatException e) {
      e.printStackTrace();
      return FAILURE;
    }
    // Negative values collapse into FAILURE, so a returned -1 always means failure, while 0 is a
    // real value.
    if (intValue < 0) {
      return FAILURE;
    }
    return intValue;
  }

  // 如果返回值为null，说明请求失败或没有找到具体的值
  public String doForStringByKey(String url, String key) {
    LuHisiHttpResult result = doHttpGetForContent(url);
    if (result.statusCode != LuHisiHttpResult.HTTP_OK) {
      return null;
    }

    // A fresh map is built for each call, so only keys from this response are seen.
    TreeMap<String, String> map = new TreeMap<String, String>();
    LuHisiStringParser.getKeyValueMap(result.content, map);

    return map.get(key);
  }

  // 主要针对不返回key仅仅返回值的情况
  public String doForString(String url) {
    LuHisiHttpResult result = doHttpGetForContent(url);
    if (result.statusCode != LuHisiHttpResult.HTTP_OK) {
      return null;
    }
    return result.content;
  }

  public Boolean getBoolean(String strValue) {
    if (strValue == null) {
      return false;
    }
    Boolean value = false;
    // Only "ON" and "1" give true; "OFF", "0", "2" and any other text give false.
    switch (strValue) {
      case ON:
      case ONE:
        value = true;
        break;
      case OFF:
      case ZERO:
        value = false;
        break;
    }
    return value;
  }

}
