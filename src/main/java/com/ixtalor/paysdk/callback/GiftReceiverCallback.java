/*
 * A single-method hook that is handed one gift-code string.
 */
package com.ixtalor.paysdk.callback;

public interface GiftReceiverCallback {
    public void onCopyGiftCode(String giftCode);
}
