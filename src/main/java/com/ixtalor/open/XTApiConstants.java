/*
 * Holds one constant request code, 1, labelled for storage read and write permission.
 */
package com.ixtalor.open;

public class XTApiConstants {

    /**
     * 读写权限返回码
     */
    public static final int MCH_WRITE_EXTERNAL_STORAGE_REQUEST_CODE = 1;
}
