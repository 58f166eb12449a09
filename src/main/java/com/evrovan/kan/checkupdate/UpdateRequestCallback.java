/*
 * Adapts the HTTP library's string callback to UpdateCallback. The response body is parsed by
 * UpdateResponseParser, and a non-null item is reported as available.
 */
package com.evrovan.kan.checkupdate;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

final class UpdateRequestCallback extends RequestCallBack<String> {
    final UpdateCallback callback;

    UpdateRequestCallback(UpdateCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onSuccess(ResponseInfo<String> responseInfo) {
        // A null response, an unparsable body and a transport failure all reach the caller as the
        // same error text.
        if (responseInfo == null) {
            callback.onUpdateError("获取更新失败");
            return;
        }
        CheckSelfUpdateItem item = UpdateResponseParser.parseUpdateItem(responseInfo.result);
        if (item == null) {
            callback.onUpdateError("获取更新失败");
        } else {
            callback.onUpdateAvailable(item);
        }
    }

    @Override
    public void onFailure(HttpException e, String msg) {
        callback.onUpdateError("获取更新失败");
    }
}
