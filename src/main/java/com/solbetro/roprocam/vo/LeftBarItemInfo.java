package com.solbetro.roprocam.vo;

/**
 * An entry of the live view's side bar lists.
 */
public class LeftBarItemInfo {
}
