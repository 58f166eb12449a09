/*
 * The video directory path, fixed once when the class loads.
 */
package com.evrovan.kan.constants;

import com.evrovan.kan.util.StorageUtil;

public class StoragePaths {

    public static final String videoDir = StorageUtil.getExternalStoragePath() + "ExampleVideo";
}
