/*
 * Turns a JSON update-check response into a CheckSelfUpdateItem in two stages. parseResponseEntity
 * reads the outer object and keeps "data" as a string only when status.code is 1. parseUpdateItem
 * then parses that string into the version fields. Empty input or malformed outer JSON gives null.
 * Malformed or missing data gives an item with every field at its default.
 */
package com.evrovan.kan.checkupdate;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateResponseParser {

    public static CheckSelfUpdateItem parseUpdateItem(String result) {
        ResponseEntity responseEntity = parseResponseEntity(result);

        if (responseEntity == null) {
            return null;
        }

        CheckSelfUpdateItem updateItem = new CheckSelfUpdateItem();
        // The cast holds because parseResponseEntity stores data with getString. When the code was
        // not 1, data is null and the item comes back empty.
        String data = (String) responseEntity.getData();
        if (!TextUtils.isEmpty(data)) {
            try {
                // Only this constructor can throw inside the try, because the opt getters return
                // "" or 0 for missing keys. A bad data string therefore leaves every field at its
                // default.
                JSONObject element = new JSONObject(data);
                updateItem.setVersion(element.optString("version"));
                updateItem.setVersionCode(element.optInt("versioncode"));
                updateItem.setDownurl(element.optString("downurl"));
                updateItem.setChangelog(element.optString("changelog"));
                updateItem.setIconurl(element.optString("iconurl"));
                updateItem.setBytesize(element.optLong("bytesize"));
                updateItem.setStatus(element.optInt("status"));
            } catch (JSONException e) {

            }
        }
        return updateItem;
    }

    public static ResponseEntity parseResponseEntity(String result){
        if (!TextUtils.isEmpty(result)) {
            ResponseEntity responseEntity = new ResponseEntity();
            ResponseStatus responseStatus = new ResponseStatus();
            responseEntity.setStatus(responseStatus);
            try {
                JSONObject responseObject = new JSONObject(result);
                if (!responseObject.isNull("status")) {
                    // getString on a nested object returns its JSON text, which is parsed again on
                    // the next lines.
                    String status = responseObject.getString("status");
                    if (!TextUtils.isEmpty(status)) {
                        JSONObject statusjson = new JSONObject(status);
                        responseStatus.setCode(statusjson.optInt("code"));
                        responseStatus.setMessage(statusjson.optString("message"));
                        // For {"status":{"code":1},"data":{...}} the data text is kept. With code
                        // 0 the entity is still returned, but its data stays unset.
                        if (responseStatus.getCode() == 1) {
                            if (!responseObject.isNull("data")) {
                                responseEntity.setData(responseObject.getString("data"));
                            }
                        }
                    }
                }
                // The entity is returned even when "status" is absent, with code 0 and no data.
                return responseEntity;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }
}
