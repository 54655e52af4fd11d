/*
 * Single-method callback; MainActivity treats paycode "1" as success and any other non-empty code
 * as failure.
 */
package com.ixtalor.open;

public interface PayCallback {
    /**
     * 支付成功返回支付状态码 1
     */
    void callback(String paycode);
}
