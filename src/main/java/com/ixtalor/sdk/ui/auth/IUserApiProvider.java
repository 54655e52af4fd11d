/*
 * Contract for user operations: login with result callbacks, showing the auth dialog, reporting
 * role data, logging out by token, and releasing resources in onDestroy.
 */
package com.ixtalor.sdk.ui.auth;

import com.ixtalor.sdk.open.api.OnAuthCallbacks;
import com.ixtalor.sdk.open.api.OnUserPlayerCharactersCallbacks;
import com.ixtalor.sdk.open.data.RoleBody;

/**
 * 用户相关接口
 */
public interface IUserApiProvider {

    void login(OnAuthCallbacks callbacks);

    void showAuthDialog();

    void setUserPlayerCharacters(RoleBody body, OnUserPlayerCharactersCallbacks callbacks);

    void logout(String token);

    void onDestroy();
}
