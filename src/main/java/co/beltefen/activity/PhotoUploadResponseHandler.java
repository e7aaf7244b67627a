/*
 * Reads the whole body of an upload reply into a string, logs it and stores it on the owning
 * UploadPic, where getResponse returns it.
 */
package co.beltefen.activity;

import android.util.Log;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ResponseHandler;
import org.apache.http.util.EntityUtils;

class PhotoUploadResponseHandler implements ResponseHandler<Object> {
    final UploadPic uploader;

    PhotoUploadResponseHandler(UploadPic uploader) {
        this.uploader = uploader;
    }

    @Override
    public Object handleResponse(HttpResponse response) throws IOException {
        HttpEntity r_entity = response.getEntity();
        String responseString = EntityUtils.toString(r_entity);
        Log.d("UPLOAD", responseString);
        this.uploader.response = responseString;

        // The return value is unused; the reply travels through the uploader's response field
        // instead.
        return null;
    }
}
