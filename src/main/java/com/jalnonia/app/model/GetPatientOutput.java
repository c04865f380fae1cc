package com.jalnonia.app.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Answer of the patient list and the patient search.
 */
public class GetPatientOutput {

    @SerializedName("status")
    public int status;

    @SerializedName("message")
    public String message;

    @SerializedName("user_details")
    public ArrayList<UserDetail> userDetails = new ArrayList<>();

    /**
     * One patient. gender is "0" for Male and "1" for Female; age is the bare number.
     */
    public static class UserDetail {
        @SerializedName("id")
        public String id;
        @SerializedName("firstname")
        public String firstname;
        @SerializedName("lastname")
        public String lastname;
        @SerializedName("email")
        public String email;
        @SerializedName("mobile")
        public String mobile;
        @SerializedName("gender")
        public String gender;
        @SerializedName("age")
        public String age;
        @SerializedName("image")
        public String image;
    }
}
