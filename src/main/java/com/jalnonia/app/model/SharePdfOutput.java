package com.jalnonia.app.model;

import com.google.gson.annotations.SerializedName;

/**
 * Answer of share_pdf. Its status is a string, unlike the other answers.
 */
public class SharePdfOutput {

    @SerializedName("status")
    public String status;

    @SerializedName("message")
    public String message;

    @SerializedName("pdf_path")
    public String pdfPath;

    @SerializedName("pdf_name")
    public String pdfName;
}
