/*
 * The states a memory card status can take, as set by LuSDInfoModel.
 */
package com.solbetro.roprocam.util.hisi;

enum LuSDCardState {
  LuSDCardState_nocard,
  LuSDCardState_sderror,
  LuSDCardState_sdfull,
  LuSDCardState_normal
}
