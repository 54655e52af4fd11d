/*
 * Holds the integer codes 1 to 4 as public static constants.
 */
package com.ixtalor.paysdk.common;

public class PayTypeCode {
    public static final int WX=1;
    public static final int ZFB=2;
    public static final int VOUCHER=3;
    public static final int COMPLEX=4;
}
