/*
 * Stores one login for the local history table, keyed so that repeated logins with the same method
 * and account share one key.
 */
package com.ixtalor.sdk.ui.data.model;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 登录记录：同一登录方式下的同一账号只保存一条
 */
@Table(name = "login_record")
public class LoginRecord {

    @Column(name = "id", isId = true, autoGen = false)
    private int id;
    @Column(name = "account_id")
    private int accountId;
    @Column(name = "account")
    private String account;
    @Column(name = "auth_type")
    private String authType;
    @Column(name = "time_millis")
    private long timeMillis;

    public static LoginRecord create(int accountId, String account, String authType) {
        LoginRecord record = new LoginRecord();
        // The key is the hash of authType|account. For example, create(7, "bob", "phone") uses
        // "phone|bob".hashCode(), so logging in again yields the same id with a fresh timeMillis.
        record.id = (authType + "|" + account).hashCode();
        record.accountId = accountId;
        record.account = account;
        record.authType = authType;
        record.timeMillis = System.currentTimeMillis();
        return record;
    }

    public int getId() {
        return id;
    }

    public String getAccount() {
        return account;
    }
}
