/*
 * Declares a callback that starts progress for a model at a position.
 */
package com.solbetro.roprocam.fragment;

import com.solbetro.roprocam.vo.Model;

public interface UpdateCallback {
    void startProgress(Model downloadUrl, int position);
}
