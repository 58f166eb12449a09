/*
 * Receives the result of an update check: a parsed update item or an error message.
 */
package com.evrovan.kan.checkupdate;

public interface UpdateCallback {

    void onUpdateAvailable(CheckSelfUpdateItem update);

    void onUpdateError(String error);
}
