package com.solbetro.roprocam.util.hisi;

/**
 * The status and body of one HTTP call, so that calls on several threads keep their own.
 */
public class LuHisiHttpResult {
  public static final int HTTP_OK = 200;
  /**
   * Sentinel for a thrown exception, outside the range of real HTTP status codes.
   */
  public static final int HTTP_EXCEPTION = -1;
  public int statusCode;
  public String content;
}
