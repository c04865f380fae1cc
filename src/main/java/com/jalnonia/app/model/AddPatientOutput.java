package com.jalnonia.app.model;

import com.google.gson.annotations.SerializedName;

/**
 * Plain status and message answer, shared by the calls that only report success.
 */
public class AddPatientOutput {

    @SerializedName("status")
    public int status;

    @SerializedName("message")
    public String message;
}
