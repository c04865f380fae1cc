/*
 * Turns each image path into a file part and each text field into a plain-text part, then queues
 * them through RestClient's apiAddScreening. The outcome is reported as a snackbar on the caller's
 * view. A GeneralFunction progress indicator is shown before the call is queued and is dismissed
 * in whichever callback Retrofit runs, so each call closes it once.
 */
package com.jalnonia.app.webservices;

import android.app.Activity;
import android.view.View;

import com.jalnonia.app.model.AddPatientOutput;
import com.jalnonia.app.utils.GeneralFunction;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Uploads screening images as one multipart request.
 */
public class Send_Image_Private_Chat_Webservice {

    /**
     * Sends every file in images under "images[]" with the text fields; a null screening number
     * makes the server start a new screening. The result is told on the given view.
     */
    public void sendEditPostRequest(String type, ArrayList<String> images, Activity activity, String patientId, String userId,
                                    String screeningNo, String date, String imageName, final View view) {
        List<MultipartBody.Part> parts = new ArrayList<>();
        for (String path : images) {
            File file = new File(path);
            // Every part uses the same field name "images[]" and takes the file's base name as its
            // filename. An empty list sends the text fields alone. RequestBody.create(File) reads
            // the file only when the request is written, so an unreadable path ends in onFailure
            // rather than in this loop.
            parts.add(MultipartBody.Part.createFormData("images[]", file.getName(),
                    RequestBody.create(MediaType.parse("image/*"), file)));
        }
        GeneralFunction.showProgress(activity);
        RestClient.getModalApiService().apiAddScreening(text(type), text(patientId), text(userId), text(screeningNo),
                text(date), text(imageName), parts).enqueue(new Callback<AddPatientOutput>() {
            @Override
            public void onResponse(Call<AddPatientOutput> call, Response<AddPatientOutput> response) {
                GeneralFunction.dismissProgress();
                // Success needs both a 2xx HTTP status and status 1 in the body. A 2xx with any
                // other status shows the server's own message instead.
                if (response.isSuccessful() && response.body().status == 1) {
                    GeneralFunction.showSnackBar(activity, view, "Image uploaded successfully");
                } else if (response.isSuccessful()) {
                    GeneralFunction.showSnackBar(activity, view, response.body().message);
                }
            }

            @Override
            public void onFailure(Call<AddPatientOutput> call, Throwable t) {
                // Connection errors, timeouts and bodies Gson cannot parse all arrive here and
                // share one message.
                GeneralFunction.dismissProgress();
                GeneralFunction.showSnackBar(activity, view, "Upload failed");
            }
        });
    }

    /**
     * A null value stays null rather than becoming a text/plain body with empty content.
     */
    private static RequestBody text(String value) {
        return value == null ? null : RequestBody.create(MediaType.parse("text/plain"), value);
    }
}
