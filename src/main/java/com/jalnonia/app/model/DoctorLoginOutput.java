package com.jalnonia.app.model;

import com.google.gson.annotations.SerializedName;

/**
 * Answer of login, OTP verify and profile update. The OTP verify answer is saved whole under
 * "data" in Prefs and read back by every screen for the doctor's details.
 */
public class DoctorLoginOutput {

    @SerializedName("status")
    public int status;

    @SerializedName("message")
    public String message;

    @SerializedName("user_detail")
    public UserDetail userDetail;

    public static class UserDetail {
        @SerializedName("id")
        public String id;
        @SerializedName("user_id")
        public String userId;
        @SerializedName("firstname")
        public String firstname;
        @SerializedName("lastname")
        public String lastname;
        @SerializedName("phonenumber")
        public String phonenumber;
        @SerializedName("email")
        public String email;
        @SerializedName("city")
        public String city;
        @SerializedName("specialization")
        public String specialization;
        @SerializedName("certification_number")
        public String certificationNumber;
        @SerializedName("address")
        public String address;
        @SerializedName("image")
        public String image;
    }
}
