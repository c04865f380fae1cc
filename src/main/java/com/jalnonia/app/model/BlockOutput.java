package com.jalnonia.app.model;

import com.google.gson.annotations.SerializedName;

/**
 * Answer of the account check: doctor_status "1" is blocked, device_id is the device of the last
 * login.
 */
public class BlockOutput {

    @SerializedName("status")
    public int status;

    @SerializedName("message")
    public String message;

    @SerializedName("doctor_status")
    public String doctorStatus;

    @SerializedName("device_id")
    public String device_id;
}
