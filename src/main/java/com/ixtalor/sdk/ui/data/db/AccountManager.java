/*
 * Keeps the signed-in account, a secondary channel account and login history in a local SQLite
 * database opened through xUtils DbManager, behind a lazily created singleton. Writes run as
 * Runnables on TaskControllerImpl and report through optional callbacks, while reads pass a
 * Callable to DefaultPoolExecutor.execute and return its result as the method's value. save
 * deletes every Account row whose id differs from the new one and then stores it, so getAccount's
 * first row is the current account; each save also writes a LoginRecord. Every task reopens the
 * database if dbManager is still null. The field getters each run a fresh getAccount or
 * getSecondaryAccount query and map a missing account or empty field to "" or 0.
 */
package com.ixtalor.sdk.ui.data.db;

import com.ixtalor.sdk.core.callback.Callback;
import com.ixtalor.sdk.core.callback.OnConsumer;
import org.xutils.DbManager;
import org.xutils.db.DbManagerImpl;
import org.xutils.db.Selector;
import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.ex.DbException;
import com.ixtalor.sdk.core.task.TaskControllerImpl;
import com.ixtalor.sdk.core.thread.DefaultPoolExecutor;
import org.xutils.common.util.KeyValue;
import com.ixtalor.sdk.core.util.LogHelper;
import com.ixtalor.sdk.core.util.PreferencesHelper;
import com.ixtalor.sdk.core.util.TextHelper;
import com.ixtalor.sdk.ui.auth.AuthType;
import com.ixtalor.sdk.ui.data.model.Account;
import com.ixtalor.sdk.ui.data.model.LoginRecord;
import com.ixtalor.sdk.ui.data.model.SecondaryAccountLoginResult;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

public class AccountManager {

    /**
     * The file name of the database; every table of this class lives in it.
     */
    private static final String DB_NAME = "xian_tu_account.db";

    /**
     * volatile together with the double check in with() lets other threads see a fully built
     * instance.
     */
    private static volatile AccountManager manager = null;

    /**
     * Stays null if create() threw in the constructor; each task checks it and tries to open the
     * database again.
     */
    private DbManager dbManager;

    /**
     * An open failure is only logged, so the singleton still exists and later tasks retry.
     */
    private AccountManager() {
        try {
            this.dbManager = create();
        } catch (DbException e) {
            LogHelper.e(e.getMessage());
        }
    }

    public static AccountManager with() {
        if (manager == null) {
            synchronized (AccountManager.class) {
                if (manager == null) {
                    manager = new AccountManager();
                }
            }
        }
        return manager;
    }

    /**
     * Only the name, version 1 and an open listener are configured.
     */
    private DbManager create() throws DbException {
        final int version = 1;
        return DbManagerImpl.getInstance(new DbManager.DaoConfig()
                .setDbName(DB_NAME)
                .setDbVersion(version)
                .setDbOpenListener(new DbManager.DbOpenListener() {
                    @Override
                    public void onDbOpened(DbManager db) {
                        // 开启WAL
                        db.getDatabase().enableWriteAheadLogging();
                    }
                }));
    }

    /**
     * Runs off the caller's thread; callable receives true after the account and its LoginRecord
     * are both written, and false if any DbException occurs.
     */
    public void save(
            Account data,
            String currentLoginAccount,
            AuthType type,
            Callback.Callable<Boolean> callable
    ) {
        TaskControllerImpl.with().run(new Runnable() {
            @Override
            public void run() {
                try {
                    if (dbManager == null) {
                        dbManager = with().create();
                    }

                    // findAll may give null, which is swapped for an empty list so the loop can
                    // run.
                    List<Account> accountList = dbManager.findAll(Account.class);
                    if (accountList == null) {
                        accountList = Collections.emptyList();
                    }
                    for (Account item : accountList) {
                        // Rows whose id differs from the new account are removed; with stored ids
                        // 3 and 7 and data id 7, only row 3 is deleted.
                        if (item.getId() != data.getId()) {
                            //清除非当前登录账号缓存
                            dbManager.deleteById(Account.class, item.getId());
                        }
                    }
                    LogHelper.d("savesavesave" + data.toString());
                    // Inserts the account or overwrites the row with the same id.
                    dbManager.saveOrUpdate(data);
                    // The record stores the account id, the name typed at login and the enum name
                    // of the login type, which findLoginRecordByType later matches against.
                    dbManager.saveOrUpdate(LoginRecord.create(data.getId(), currentLoginAccount, type.name()));
                    if (callable != null) {
                        callable.call(true);
                    }
                } catch (DbException e) {
                    if (callable != null) {
                        callable.call(false);
                    }
                    LogHelper.e(e.getMessage());
                }
            }
        });
    }

    public Account getAccount() {
        // Returns the first Account row, or null when the table is empty.
        return DefaultPoolExecutor.getDefault().execute(new Callable<Account>() {

            @Override
            public Account call() throws Exception {
                if (dbManager == null) {
                    dbManager = with().create();
                }
                List<Account> accountList = dbManager.findAll(Account.class);
                if (accountList != null && accountList.size() > 0) {
                    return accountList.get(0);
                }
                return null;
            }
        });
    }

    public void clearAccount() {
        clearAccount(null);
    }

    /**
     * 清除账号，清除后（失败也一样）在主线程执行onCleared
     */
    public void clearAccount(final Runnable onCleared) {
        TaskControllerImpl.with().run(new Runnable() {
            @Override
            public void run() {
                try {
                    if (dbManager == null) {
                        dbManager = with().create();
                    }
                    dbManager.delete(Account.class);
                } catch (DbException e) {
                    e.printStackTrace();
                }
                if (onCleared != null) {
                    TaskControllerImpl.with().post(onCleared);
                }
            }
        });
    }

    public List<LoginRecord> getLoginRecord() {
        return findLoginRecordByType(null);
    }

    /**
     * Results are ordered by time_millis descending, newest first; a null type returns records of
     * all login types.
     */
    public List<LoginRecord> findLoginRecordByType(AuthType type) {
        return DefaultPoolExecutor.getDefault().execute(new Callable<List<LoginRecord>>() {

            @Override
            public List<LoginRecord> call() throws Exception {
                if (dbManager == null) {
                    dbManager = with().create();
                }

                Selector<LoginRecord> recordSelector = dbManager.selector(LoginRecord.class)
                        .orderBy("time_millis", true);
                return type == null ? recordSelector.findAll() :
                        recordSelector.where(WhereBuilder.b("auth_type", "=", type.name())).findAll();
            }
        });
    }

    /**
     * Relies on getToken, which already turns a missing account or token into "", so this is true
     * only for a non-empty stored token.
     */
    public boolean isAuthToken() {
        String token = getToken() != null ? getToken() : "";
        return TextHelper.isNotEmpty(token);
    }

    /**
     * Like the getters below, this runs its own database query per call and returns "" when there
     * is no account or the field is empty.
     */
    public String getToken() {
        Account account = getAccount();
        return account != null && TextHelper.isNotEmpty(account.getToken()) ? account.getToken() : "";
    }

    public String getPi() {
        Account account = getAccount();
        return account != null && TextHelper.isNotEmpty(account.getPi()) ? account.getPi() : "";
    }

    public String getIdCard() {
        Account account = getAccount();
        return account != null && TextHelper.isNotEmpty(account.getIdCard()) ? account.getIdCard() : "";
    }

    public String getRealName() {
        Account account = getAccount();
        return account != null && TextHelper.isNotEmpty(account.getRealName()) ? account.getRealName() : "";
    }

    public String getNickname() {
        Account account = getAccount();
        return account != null && TextHelper.isNotEmpty(account.getNickname()) ? account.getNickname() : "";
    }

    public String getUsername() {
        Account account = getAccount();
        return account != null && TextHelper.isNotEmpty(account.getUsername()) ? account.getUsername() : "";
    }

    public String getAvatar() {
        Account account = getAccount();
        return account != null && TextHelper.isNotEmpty(account.getPortrait()) ? account.getPortrait() : "";
    }

    /**
     * 0 when no account is stored.
     */
    public int getIdCardStatus() {
        Account account = getAccount();
        return account != null ? account.getIdCardStatus() : 0;
    }

    /**
     * Needs both the id card and the real name to be non-empty.
     */
    public boolean isRealNameAuth() {
        Account account = getAccount();
        return account != null &&
                TextHelper.isNotEmpty(account.getIdCard()) &&
                TextHelper.isNotEmpty(account.getRealName());
    }

    public String getMobile() {
        Account account = getAccount();
        // Unlike the neighbouring getters, the stored mobile value is returned without an
        // emptiness check.
        return account != null ? account.getMobile() : "";
    }

    public boolean hasMobile() {
        Account account = getAccount();
        return account != null && TextHelper.isNotEmpty(account.getMobile());
    }

    /**
     * Kept in preferences rather than the database, so clearAccount does not reset it.
     */
    private static final String KEY_PI_REPORT_STATUS = "pi_report_status";

    public void setPiReport(boolean isReport) {
        PreferencesHelper.getDefault().put(KEY_PI_REPORT_STATUS, isReport);
    }

    public boolean isReport() {
        return PreferencesHelper.getDefault().getBoolean(KEY_PI_REPORT_STATUS, false);
    }

    public boolean hasSecurityCode() {
        Account account = getAccount();
        // Only a has_password value of exactly 1 counts as having a security code.
        return account != null && account.getHasPassword() == 1;
    }

    public void modifyMobile(String mobile) {
        modifyAccount(new KeyValue("mobile", mobile));
    }

    public void modifyRealName(String realName, String idcard) {
        modifyAccount(new KeyValue("real_name", realName),
                new KeyValue("id_card", idcard));
    }

    public void modifyPi(String pi) {
        modifyAccount(new KeyValue("pi", pi));
    }

    public void modifyIsReport(int isReport) {
        modifyAccount(new KeyValue("is_report", isReport));
    }

    /**
     * Copies eleven profile columns; token, pi and the row id are left unchanged.
     */
    public void modifyAccount(Account account) {
        modifyAccount(
                new KeyValue("username", account.getUsername()),
                new KeyValue("email", account.getEmail()),
                new KeyValue("mobile", account.getMobile()),
                new KeyValue("score", account.getScore()),
                new KeyValue("nickname", account.getNickname()),
                new KeyValue("real_name", account.getRealName()),
                new KeyValue("id_card", account.getIdCard()),
                new KeyValue("portrait", account.getPortrait()),
                new KeyValue("promote_id", account.getPromoteId()),
                new KeyValue("expires_in", account.getExpiresIn()),
                new KeyValue("has_password", account.getHasPassword())
        );
    }

    public void modifyAccount(final KeyValue... keyValue) {
        modifyAccount(null, keyValue);
    }

    /**
     * 修改本地账号的字段，修改后（失败也一样）在主线程执行onModified
     */
    public void modifyAccount(final Runnable onModified, final KeyValue... keyValue) {
        TaskControllerImpl.with().run(new Runnable() {
            @Override
            public void run() {
                try {
                    if (dbManager == null) {
                        dbManager = with().create();
                    }
                    // Looks up the current account to target its id; with no stored account
                    // nothing is updated, yet onModified is still posted.
                    Account account = getAccount();
                    if (account != null) {
                        // Only the given columns change, matched by column name.
                        dbManager.update(Account.class, WhereBuilder.b("id", "=", account.getId()), keyValue);
                    }
                } catch (DbException e) {
                    LogHelper.e(e.getMessage());
                }
                if (onModified != null) {
                    TaskControllerImpl.with().post(onModified);
                }
            }
        });
    }

    public void saveSecondaryAccount(SecondaryAccountLoginResult data) {
        with().saveSecondaryAccount(data, null);
    }

    /**
     * onCompleted receives data after both success and a DbException, so it cannot tell which
     * happened.
     */
    public void saveSecondaryAccount(
            SecondaryAccountLoginResult data,
            OnConsumer<SecondaryAccountLoginResult> onCompleted
    ) {
        TaskControllerImpl.with().run(new Runnable() {
            @Override
            public void run() {
                try {
                    if (dbManager == null) {
                        dbManager = with().create();
                    }
                    List<SecondaryAccountLoginResult> accountList =
                            dbManager.findAll(SecondaryAccountLoginResult.class);
                    if (accountList == null) {
                        accountList = Collections.emptyList();
                    }
                    for (SecondaryAccountLoginResult item : accountList) {
                        // Uids are compared with equals; every secondary row whose uid differs
                        // from the new one is removed.
                        if (!item.getUid().equals(data.getUid())) {
                            //清除非当前登录账号缓存
                            dbManager.deleteById(SecondaryAccountLoginResult.class, item.getUid());
                        }
                    }
                    //保存二级渠道用户信息
                    if (data != null) {
                        dbManager.saveOrUpdate(data);
                    }
                    if (onCompleted != null) {
                        onCompleted.accept(data);
                    }
                } catch (DbException e) {
                    e.printStackTrace();
                    if (onCompleted != null) {
                        onCompleted.accept(data);
                    }
                }
            }
        });
    }

    public SecondaryAccountLoginResult getSecondaryAccount() {
        // Returns the first secondary-account row, or null when there is none.
        return DefaultPoolExecutor.getDefault().execute(new Callable<SecondaryAccountLoginResult>() {
            @Override
            public SecondaryAccountLoginResult call() throws Exception {
                if (dbManager == null) {
                    dbManager = with().create();
                }
                List<SecondaryAccountLoginResult> accountList =
                        dbManager.findAll(SecondaryAccountLoginResult.class);
                if (accountList != null && accountList.size() > 0) {
                    return accountList.get(0);
                }
                return null;
            }
        });
    }

    public String getSecondaryAccountNickname() {
        SecondaryAccountLoginResult account = getSecondaryAccount();
        return account != null && TextHelper.isNotEmpty(account.getNickname()) ? account.getNickname() : "";
    }

    public String getUid() {
        SecondaryAccountLoginResult account = getSecondaryAccount();
        return account != null && TextHelper.isNotEmpty(account.getUid()) ? account.getUid() : "";
    }

    public String getUserPlayToken() {
        SecondaryAccountLoginResult account = getSecondaryAccount();
        return account != null && TextHelper.isNotEmpty(account.getUserPlayToken()) ? account.getUserPlayToken() : "";
    }

    /**
     * Removes every secondary-account row with no completion callback; errors are only printed.
     */
    public void clearSecondaryAccount() {
        TaskControllerImpl.with().run(new Runnable() {
            @Override
            public void run() {
                try {
                    if (dbManager == null) {
                        dbManager = with().create();
                    }
                    dbManager.delete(SecondaryAccountLoginResult.class);
                } catch (DbException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Deletes LoginRecord rows whose id column equals the given value; failures are only printed.
     */
    public void deleteRecordsById(final int id) {
        TaskControllerImpl.with().run(new Runnable() {
            @Override
            public void run() {
                try {
                    if (dbManager == null) {
                        dbManager = with().create();
                    }
                    dbManager.delete(LoginRecord.class, WhereBuilder.b("id", "=", id));
                } catch (DbException e) {
                    e.printStackTrace();
                }
            }
        });
    }

}
