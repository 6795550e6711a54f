/*
 * The request body of ActionReporter.updateDeviceInfo, where userPushId travels as user_push_id.
 */
package com.xb.topnews.net.bean;

import lombok.Data;

@Data
public class DeviceInfo {
    private String userPushId;
}
