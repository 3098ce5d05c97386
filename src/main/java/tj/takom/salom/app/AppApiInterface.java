package tj.takom.salom.app;

import unnamed.Call;
import unnamed.FieldMap;
import unnamed.FormUrlEncoded;
import unnamed.Get;
import unnamed.MethodAnnotation;
import unnamed.Multipart;
import unnamed.Part;
import unnamed.Post;
import unnamed.RuntimeParameterAnnotation;
import unnamed.Url;

public interface AppApiInterface {

    @Post
    @FormUrlEncoded
    Call<okhttp3.ResponseBody> postRequest(
            @RuntimeParameterAnnotation java.util.Map<String, String> headers,
            @FieldMap java.util.Map<String, String> params,
            @Url String url);

    @Post
    @Multipart
    Call<okhttp3.ResponseBody> uploadFile(
            @Url String url,
            @RuntimeParameterAnnotation java.util.Map<String, String> headers,
            @Part okhttp3.MultipartBody.Part file);

    /**
     * Sends two named text parts, document_type and passport_type, plus one file part, in a single
     * multipart POST.
     */
    @Post
    @Multipart
    Call<okhttp3.ResponseBody> submitDocument(
            @RuntimeParameterAnnotation java.util.Map<String, String> headers,
            @Part("document_type") okhttp3.RequestBody type,
            @Part("passport_type") okhttp3.RequestBody pType,
            @Part okhttp3.MultipartBody.Part body,
            @Url String url);

    @MethodAnnotation
    @Get
    Call<okhttp3.ResponseBody> downloadFile(
            @Url String url,
            @RuntimeParameterAnnotation java.util.Map<String, String> headers);

    @MethodAnnotation
    @Get
    Call<okhttp3.ResponseBody> downloadBground(
            @Url String url);

    @Get
    Call<okhttp3.ResponseBody> sync(
            @RuntimeParameterAnnotation java.util.Map<String, String> headers,
            @Url String url);

}
