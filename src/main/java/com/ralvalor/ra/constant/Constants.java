/*
 * Holds one fixed absolute path string for the SDK's JSON configuration file.
 */
package com.ralvalor.ra.constant;

public class Constants {
    /**
     * ra-sdk配置文件存放路径：/home/sdkuser/conf/ra-sdk/config.json
     */
    public static final String CONFIG_PATH = "/home/sdkuser/conf/ra-sdk/config.json";
}
