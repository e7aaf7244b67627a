/*
 * Sends one image file to a fixed URL as a multipart POST over an HTTP/1.1 client. The server's
 * reply text is kept in the public response field, which PhotoUploadResponseHandler fills in and
 * getResponse returns.
 */
package co.beltefen.activity;

import android.util.Log;

import java.io.File;

import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpParams;

public class UploadPic {
    private HttpClient mHttpClient;
    private String URL;
    public String response = null;

    public UploadPic(String URL) {
        HttpParams params = new BasicHttpParams();
        params.setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
        mHttpClient = new DefaultHttpClient(params);
        this.URL = URL;
    }

    public String getResponse() {
        return response;
    }

    /**
     * execute blocks until the handler has read the reply, so response is already set when this
     * returns. The method itself returns null on both paths, so callers read the reply through
     * getResponse. Because it is a blocking network call, Android requires it to run off the main
     * thread.
     */
    public String uploadUserPhoto(File imageFile) {
        try {
            HttpPost httpPost = new HttpPost(URL);
            MultipartEntityBuilder entityBuilder = MultipartEntityBuilder.create();
            entityBuilder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
            // For File parameters
            entityBuilder.addPart("file", new FileBody(imageFile));
            httpPost.setEntity(entityBuilder.build());
            mHttpClient.execute(httpPost, new PhotoUploadResponseHandler(this));
        } catch (Exception e) {
            Log.e(UploadPic.class.getName(), e.getLocalizedMessage(), e);
            return null;
        }

        return null;
    }
}
