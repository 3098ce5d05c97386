/*
 * Retrofit service declaring raw HTTP calls. Every method returns an OkHttp ResponseBody, so
 * callers parse the responses themselves. Every method except downloadBground also takes a
 * caller-supplied header map. Every method takes its full address through @Url rather than a fixed
 * path.
 */
package tj.takom.salom.app;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

public interface AppApiInterface {

    /**
     * Sends each entry of params as a form-encoded field in the POST body.
     */
    @POST
    @FormUrlEncoded
    Call<okhttp3.ResponseBody> postRequest(
            @HeaderMap java.util.Map<String, String> headers,
            @FieldMap java.util.Map<String, String> params,
            @Url String url);

    @POST
    @Multipart
    Call<okhttp3.ResponseBody> uploadFile(
            @Url String url,
            @HeaderMap java.util.Map<String, String> headers,
            @Part okhttp3.MultipartBody.Part file);

    /**
     * Sends document_type and passport_type as named multipart parts, followed by the file part.
     */
    @POST
    @Multipart
    Call<okhttp3.ResponseBody> submitDocument(
            @HeaderMap java.util.Map<String, String> headers,
            @Part("document_type") okhttp3.RequestBody type,
            @Part("passport_type") okhttp3.RequestBody pType,
            @Part okhttp3.MultipartBody.Part body,
            @Url String url);

    @Streaming
    @GET
    Call<okhttp3.ResponseBody> downloadFile(
            @Url String url,
            @HeaderMap java.util.Map<String, String> headers);

    /**
     * Same streaming download as downloadFile, but sends no extra headers.
     */
    @Streaming
    @GET
    Call<okhttp3.ResponseBody> downloadBground(
            @Url String url);

    @GET
    Call<okhttp3.ResponseBody> sync(
            @HeaderMap java.util.Map<String, String> headers,
            @Url String url);

}
