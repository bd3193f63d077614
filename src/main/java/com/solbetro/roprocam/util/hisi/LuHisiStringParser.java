package com.solbetro.roprocam.util.hisi;

import java.util.Map;

/**
 * Reads the key/value replies of a HiSi camera's CGI requests: one pair per line or per ";",
 * written as key="value" (a leading "var " is allowed, quotes are optional).
 */
public class LuHisiStringParser {

  /**
   * Puts each key and value of body into map and returns how many pairs it found; a null body or
   * text with no pair gives 0.
   */
  public static int getKeyValueMap(String body, Map<String, String> map) {
    if (body == null || map == null) {
      return 0;
    }
    int count = 0;
    // Runs of ";", CR and LF count as one separator, so blank lines yield no pair.
    for (String piece : body.split("[;\\r\\n]+")) {
      String pair = piece.trim();
      if (pair.startsWith("var ")) {
        pair = pair.substring(4).trim();
      }
      int eq = pair.indexOf('=');
      // A piece with no "=", or with nothing before it, is skipped. The value may itself contain
      // "=".
      if (eq <= 0) {
        continue;
      }
      String key = pair.substring(0, eq).trim();
      String value = pair.substring(eq + 1).trim();
      // Quotes are stripped only as a pair: var a="1" gives a = 1, while "1 stays as is.
      if (value.length() >= 2 && value.startsWith("\"") && value.endsWith("\"")) {
        value = value.substring(1, value.length() - 1);
      }
      // A repeated key overwrites the earlier value but is counted again. The map is not cleared
      // first.
      map.put(key, value);
      count++;
    }
    return count;
  }
}
