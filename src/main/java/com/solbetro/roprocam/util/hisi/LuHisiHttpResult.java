package com.solbetro.roprocam.util.hisi;

/**
 * Shared static slot for the last HTTP call, overwritten by every request.
 */
public class LuHisiHttpResult {
  public static final int HTTP_OK = 200;
  /**
   * Sentinel for a thrown exception, outside the range of real HTTP status codes.
   */
  public static final int HTTP_EXCEPTION = -1;
  public static int statusCode;
  public static String content;
}
