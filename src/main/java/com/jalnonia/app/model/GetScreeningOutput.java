/*
 * Gson target for the screening list answer: a status, a message and a list. Each list entry names
 * one screening of a patient by id, patient_id and screening_no, and repeats that patient's own
 * details.
 */
package com.jalnonia.app.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Answer of a patient's screening list. Each screening carries the patient's fields, which
 * PreviousScreeningAdapter hands on to ScreenImagesActivity.
 */
public class GetScreeningOutput {

    @SerializedName("status")
    public int status;

    @SerializedName("message")
    public String message;

    /**
     * Starts empty, so an answer without user_details gives an empty list rather than null. An
     * explicit null from the server still replaces it.
     */
    @SerializedName("user_details")
    public ArrayList<UserDetail> userDetails = new ArrayList<>();

    public static class UserDetail {
        @SerializedName("id")
        public String id;
        @SerializedName("patient_id")
        public String patientId;
        @SerializedName("screening_no")
        public String screeningNo;
        @SerializedName("screening_date")
        public String screeningDate;
        @SerializedName("firstname")
        public String firstname;
        @SerializedName("lastname")
        public String lastname;
        @SerializedName("email")
        public String email;
        @SerializedName("age")
        public String age;
        @SerializedName("mobile")
        public String mobile;
        @SerializedName("gender")
        public String gender;
    }
}
