/*
 * A Retrofit interface that describes each backend endpoint as a POST. Retrofit generates the
 * implementation, and each method returns a Call that the caller enqueues or executes; the reply
 * body is converted into the model class named in the Call's type. Most calls send form fields
 * from a map. add_patient, update_patient and doctor_update each exist twice on the same path:
 * once form-encoded without a file and once multipart with an image part. On multipart calls,
 * Retrofit leaves out any part passed as null. share_pdf alone sends a JSON body.
 */
package com.jalnonia.app.webservices;

import com.jalnonia.app.model.AddPatientOutput;
import com.jalnonia.app.model.BlockOutput;
import com.jalnonia.app.model.DoctorLoginOutput;
import com.jalnonia.app.model.GetPatientOutput;
import com.jalnonia.app.model.GetScreeningOutput;
import com.jalnonia.app.model.ScreeningDetailsOutput;
import com.jalnonia.app.model.SharePdfOutput;

import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

/**
 * The backend's endpoints, relative to Config.getBaseURL().
 */
public interface ApiService {

    @FormUrlEncoded
    @POST("doctor_login")
    Call<DoctorLoginOutput> apiDoctorLogin(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("otp_verify")
    Call<DoctorLoginOutput> apiOtpVerify(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("block_status")
    Call<BlockOutput> apiBlockStatus(@FieldMap Map<String, String> params);

    /**
     * get_patient and search_patient share GetPatientOutput, so either reply's user_details fits
     * the same HomeAdapter.
     */
    @FormUrlEncoded
    @POST("get_patient")
    Call<GetPatientOutput> apiGetPatient(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("search_patient")
    Call<GetPatientOutput> apiSearchPatient(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("add_patient")
    Call<AddPatientOutput> apiAddPatient(@FieldMap Map<String, String> params);

    /**
     * Each text field travels as its own named part. The image MultipartBody.Part carries its own
     * form name and file data.
     */
    @Multipart
    @POST("add_patient")
    Call<AddPatientOutput> apiAddPatientWithImage(@Part MultipartBody.Part image, @Part("user_id") RequestBody userId,
                                                  @Part("firstname") RequestBody firstname, @Part("lastname") RequestBody lastname,
                                                  @Part("gender") RequestBody gender, @Part("email") RequestBody email,
                                                  @Part("mobile") RequestBody mobile, @Part("age") RequestBody age);

    @FormUrlEncoded
    @POST("update_patient")
    Call<AddPatientOutput> apiUpdate_patient(@FieldMap Map<String, String> params);

    /**
     * The same parts as apiAddPatientWithImage, plus a patient_id part.
     */
    @Multipart
    @POST("update_patient")
    Call<AddPatientOutput> apiUpdatePatientWithImage(@Part MultipartBody.Part image, @Part("user_id") RequestBody userId,
                                                     @Part("patient_id") RequestBody patientId, @Part("firstname") RequestBody firstname,
                                                     @Part("lastname") RequestBody lastname, @Part("gender") RequestBody gender,
                                                     @Part("email") RequestBody email, @Part("mobile") RequestBody mobile,
                                                     @Part("age") RequestBody age);

    @FormUrlEncoded
    @POST("get_screening")
    Call<GetScreeningOutput> apiGetScreening(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("screening_details")
    Call<ScreeningDetailsOutput> apiScreenDetails(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("delete_images")
    Call<AddPatientOutput> apiDeleteImages(@FieldMap Map<String, String> params);

    /**
     * Sent as a JSON object: the clinic form's fields may be null, and null fields are left out.
     */
    @POST("share_pdf")
    Call<SharePdfOutput> apiSharePdf(@Body Map<String, String> params);

    /**
     * Answers with only a status and a message, unlike share_pdf, which also returns the PDF's
     * path and name.
     */
    @FormUrlEncoded
    @POST("mail_pdf")
    Call<AddPatientOutput> apiMailPdf(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("feedback")
    Call<AddPatientOutput> apiFeedback(@FieldMap Map<String, String> params);

    /**
     * Both doctor_update methods reply with DoctorLoginOutput, the same shape as the login answer.
     */
    @FormUrlEncoded
    @POST("doctor_update")
    Call<DoctorLoginOutput> apiDoctorUpdate(@FieldMap Map<String, String> params);

    @Multipart
    @POST("doctor_update")
    Call<DoctorLoginOutput> apiUpdateWithImage(@Part MultipartBody.Part image, @Part("user_id") RequestBody userId,
                                               @Part("phonenumber") RequestBody phonenumber, @Part("email") RequestBody email,
                                               @Part("address") RequestBody address);

    /**
     * Adds the images to the screening named by screening_no, or to a new one when it is absent.
     */
    @Multipart
    @POST("add_screening")
    Call<AddPatientOutput> apiAddScreening(@Part("type") RequestBody type, @Part("patient_id") RequestBody patientId,
                                           @Part("user_id") RequestBody userId, @Part("screening_no") RequestBody screeningNo,
                                           @Part("date") RequestBody date, @Part("image_name") RequestBody imageName,
                                           @Part List<MultipartBody.Part> images);
}
