/*
 * Single-method callback interface that delivers one string result through finish.
 */
package com.ixtalor.open;

public interface ChangeUserCallback {

    void finish(String result);
}
