/*
 * Gson target in which the "user_details" key appears at two levels. The outer list holds date
 * groups, and each group's own "user_details" holds the images taken on that date.
 */
package com.jalnonia.app.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Answer of a screening's images, grouped by the date they were taken (yyyy/MM/dd).
 */
public class ScreeningDetailsOutput {

    @SerializedName("status")
    public int status;

    @SerializedName("message")
    public String message;

    @SerializedName("user_details")
    public ArrayList<UserDetail> userDetails = new ArrayList<>();

    public static class UserDetail {
        @SerializedName("screening_date")
        public String screeningDate;
        /**
         * Despite the name, these are ImageDetail entries: the images taken on screeningDate.
         */
        @SerializedName("user_details")
        public ArrayList<ImageDetail> userDetails = new ArrayList<>();
    }

    /**
     * ImagesAdapter passes patientId and screeningNo on to PhotoViewActivity together with the
     * image URL and name.
     */
    public static class ImageDetail {
        @SerializedName("id")
        public String id;
        @SerializedName("image")
        public String image;
        @SerializedName("image_name")
        public String imageName;
        @SerializedName("patient_id")
        public String patientId;
        @SerializedName("screening_no")
        public String screeningNo;
    }
}
