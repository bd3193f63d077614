package com.tortetec.nvtkit;

/**
 * The answer to a one-off GPS query (cmd 3039): the camera has GPS.
 */
public class DevGpsOnce {
}
