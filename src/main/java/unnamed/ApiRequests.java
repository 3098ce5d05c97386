/*
 * Sends the app's HTTP calls and reports each outcome through NotificationCenter under the
 * caller's requestId. sendExternalRequest and sendAuthorizedRequest post form params to a route
 * through Retrofit. sendApiRequest posts a body encoded by ApiProtocol through OkHttp on
 * AppController.stageQueue, and submitDocument2 uploads a multipart image. Header sets come from
 * buildHeaders, and buildHeaderMap copies them into the Map form that the Retrofit calls take.
 * Each notification carries two Boolean flags and an optional payload; in the Retrofit paths the
 * first flag is FALSE when the call failed or could not be set up. Most posts are moved to the
 * main thread with AppController.postToMain.
 */
package unnamed;

import android.text.TextUtils;
import android.util.Log;

import app.utils.protocols.ApiMethods;
import app.utils.protocols.ProtocolMethods;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Retrofit;

import tj.takom.salom.app.AppApiInterface;
import tj.takom.salom.app.AppController;
import tj.takom.salom.protocol.ApiProtocol;

public class ApiRequests {

    public static final String TAG = "ke1";

    public static String getTag() {
        return TAG;
    }

    /**
     * Retrofit is built for the given baseUrl on each call, unlike sendAuthorizedRequest, which
     * uses the shared instance. A success is posted as (TRUE, FALSE, json); every other outcome is
     * posted without a payload.
     */
    public static void sendExternalRequest(final int requestId, final String baseUrl, final String route, final Map<String, String> params) {

        try {

            // Errors while setting up the call are logged and posted as (FALSE, FALSE).
            Retrofit retrofit = HttpClientProvider.createRetrofit(baseUrl);

            AppApiInterface apiInterface = retrofit.create(AppApiInterface.class);

            // An empty header map is passed, so none of the buildHeaders values are sent; a null
            // params map becomes an empty one.
            Call<ResponseBody> call = apiInterface.postRequest(new HashMap<>(), params == null ? new HashMap<>() : params, route);

            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    Log.v(getTag(), "onFailure: " + requestId, t);
                    AppController.postToMain(() -> NotificationCenter.getInstance().postNotification(requestId, Boolean.FALSE, Boolean.FALSE));
                }

                @Override
                public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {

                    try {

                        if (response.isSuccessful() && response.body() != null) {

                            // The body is read and parsed here on the callback thread, before
                            // posting, because a response body can be consumed only once; a parse
                            // failure goes to the catch below.
                            JSONObject json = new JSONObject(response.body().string());

                            AppController.postToMain(() -> {

                                try {

                                    // The second flag is FALSE in every branch of this method,
                                    // even on success, so listeners can tell success only by the
                                    // JSON payload.
                                    NotificationCenter.getInstance().postNotification(requestId, Boolean.TRUE, Boolean.FALSE, json);

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            });

                        } else {

                            if (response.body() != null) {
                                Log.e(TAG, "REQUEST_ERROR: " + response.body().string() + " - " + response.code());
                            }

                            // An HTTP error or an empty body still reports TRUE first, since a
                            // response did arrive.
                            AppController.postToMain(() -> NotificationCenter.getInstance().postNotification(requestId, Boolean.TRUE, Boolean.FALSE));
                        }

                    } catch (Exception e) {
                        Log.e(TAG, "postRequest: " + requestId, e);
                        AppController.postToMain(() -> NotificationCenter.getInstance().postNotification(requestId, Boolean.TRUE, Boolean.FALSE));
                    }
                }
            });

        } catch (Exception e) {
            AppController.logError("externalRequest", e.getMessage());
            AppController.postToMain(() -> NotificationCenter.getInstance().postNotification(requestId, Boolean.FALSE, Boolean.FALSE));
        }

    }

    /**
     * Rebuilt on every call, so the app version, device ID, device name, language and JWT reflect
     * current state. Content-Type is set only for isJson, and Authorization only when jwtToken is
     * true and a non-empty JWT is stored; for example, JWT "abc" gives "Bearer abc".
     */
    public static Headers buildHeaders(boolean jwtToken, boolean isJson) {

        Map<String, String> headers = new HashMap<>();

        headers.put("X-Api-Key", "YOUR_API_KEY");

        if (isJson) {
            headers.put("Content-Type", "application/json");
        }

        headers.put("X-App-Version", ViewUtils.getAppVersionString());
        headers.put("X-Device-ID", DeviceIdProvider.getInstance(AppController.getInstance()).getDeviceId());
        headers.put("X-Device-Name", ViewUtils.getDeviceInfo());
        headers.put("X-Platform", "android");
        headers.put("X-App-Language", AppController.getInstance().getLanguage2());

        String jwt = AppController.getInstance().getJwt();

        if (jwtToken && !TextUtils.isEmpty(jwt)) {
            headers.put("Authorization", String.format("Bearer %s", jwt));
        }

        return Headers.of(headers);
    }


    /**
     * Copies the headers into a map for Retrofit's header-map parameter; because buildHeaders
     * starts from a map, each name appears once, so get(name) loses no value.
     */
    public static Map<String, String> buildHeaderMap(boolean jwtToken, boolean isJson) {

        Map<String, String> headerMap = new HashMap<>();

        Headers headers = buildHeaders(jwtToken, isJson);

        for (String name : headers.names()) {
            headerMap.put(name, headers.get(name));
        }

        return headerMap;
    }

    /**
     * Unlike the Retrofit paths, this posts to ApiConstants.getBaseUrl() and runs OkHttp
     * synchronously. The work is moved to the stage queue to keep that blocking call off the
     * calling thread.
     */
    public static void sendApiRequest(final int requestId, ProtocolMethods method, ApiMethods.ApiObject object, boolean useAuth) {

        String params = ApiProtocol.createApiRequest(method, object);

        Log.d(TAG, "postRequest: url: " + ApiConstants.getBaseUrl() + ", PARAMS: " + params);
        // Only header names are logged, values hold the API key and the bearer token
        Log.d(TAG, "postRequest: header: " + buildHeaders(useAuth, true).names());

        AppController.stageQueue.execute(() -> {

            try {

                OkHttpClient httpClient = HttpClientProvider.getHttpClient();

                // Headers are built again inside the task, so the JWT used is the one stored when
                // the task runs, not when it was queued.
                Request request = new Request.Builder()
                        .headers(buildHeaders(useAuth, true))
                        .post(RequestBody.create(okhttp3.MediaType.parse("UTF-8"), params))
                        .url(ApiConstants.getBaseUrl())
                        .build();

                Response response = httpClient.newCall(request).execute();

                if (response.isSuccessful() && response.body() != null) {

                    String body = response.body().string();

                    Log.d(TAG, "");
                    final ApiMethods.ApiObject result = ApiProtocol.decodeResponse(body);

                    // The first flag is result != null, so a null from decodeResponse gives
                    // (FALSE, TRUE, null) and a decoded object gives (TRUE, TRUE, result).
                    AppController.postToMain(() -> NotificationCenter.getInstance().postNotification(requestId, result != null, Boolean.TRUE, result));


                } else {

                    if (response.body() != null) {
                        Log.e(TAG, "REQUEST_ERROR: " + response.body().string() + ", ErrorCode: " + response.code());
                    }

                    AppController.postToMain(() -> NotificationCenter.getInstance().postNotification(requestId, Boolean.TRUE, Boolean.FALSE));

                }
            } catch (Exception e) {

                // Any exception, including a network failure thrown by execute, reports (TRUE,
                // FALSE), whereas the Retrofit paths report FALSE first when the call fails.
                AppController.postToMain(() -> NotificationCenter.getInstance().postNotification(requestId, Boolean.TRUE, Boolean.FALSE));
                Log.e(TAG, "postRequest:error " + requestId, e);
            }
        });
    }

    /**
     * method is the route handed to postRequest against the shared Retrofit from
     * HttpClientProvider; on a parsed success the second flag mirrors the JSON "result" field.
     */
    public static void sendAuthorizedRequest(final int requestId, final String method, boolean useAuth, final Map<String, String> params) {

        Map<String, String> header = buildHeaderMap(useAuth, true);

        if (header == null) {

            AppController.postToMainDelayed(() -> sendAuthorizedRequest(requestId, method, useAuth, params), 5000L);

        } else {

            Retrofit retrofit = HttpClientProvider.getRetrofit();

            AppApiInterface apiInterface = retrofit.create(AppApiInterface.class);

            // Null params become an empty map, so the form call always has a map to send.
            Call<ResponseBody> call = apiInterface.postRequest(buildHeaderMap(useAuth, true), params == null ? new HashMap<>() : params, method);

            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    Log.v(getTag(), "onFailure: " + requestId, t);
                    // A transport failure reports (FALSE, FALSE) with no payload.
                    AppController.postToMain(() -> NotificationCenter.getInstance().postNotification(requestId, Boolean.FALSE, Boolean.FALSE));
                }

                @Override
                public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                    Log.d(TAG, "onResponse: " + requestId);

                    try {

                        Log.d(TAG, "onResponse:success = " + response.isSuccessful());
                        Log.d(TAG, "onResponse:body = " + response.body());
                        Log.d(TAG, "onResponse:message = " + response.message());

                        if (response.isSuccessful() && response.body() != null) {

                            JSONObject json = new JSONObject(response.body().string());

                            AppController.postToMain(() -> {

                                try {
                                    // getBoolean accepts a boolean or the strings "true"/"false";
                                    // any other value throws a JSONException, which is caught
                                    // below, and then no notification is posted for this request.
                                    if (json.has("result") && json.getBoolean("result")) {
                                        NotificationCenter.getInstance().postNotification(requestId, Boolean.TRUE, Boolean.TRUE, json);
                                    } else {
                                        NotificationCenter.getInstance().postNotification(requestId, Boolean.TRUE, Boolean.FALSE, json);
                                    }
                                } catch (JSONException jex) {
                                    jex.printStackTrace();
                                }

                            });

                        } else {

                            if (response.body() != null) {
                                Log.e(TAG, "REQUEST_ERROR: " + response.body().string() + " - " + response.code());
                            }

                            AppController.postToMain(() -> NotificationCenter.getInstance().postNotification(requestId, Boolean.TRUE, Boolean.FALSE));
                        }

                    } catch (Exception e) {
                        Log.e(TAG, "postRequest: " + requestId, e);
                        AppController.postToMain(() -> NotificationCenter.getInstance().postNotification(requestId, Boolean.TRUE, Boolean.FALSE));
                    }
                }
            });
        }

    }

    public static void submitDocument2(final int requestId, String route, String type, File file) {

        RequestBody requestBody = RequestBody.create(MediaType.parse("image/*"), file);

        MultipartBody.Part requestFile = MultipartBody.Part.createFormData("picture", file.getName(), requestBody);
        final RequestBody fileType = RequestBody.create(okhttp3.MultipartBody.FORM, route);
        RequestBody documentType = RequestBody.create(okhttp3.MultipartBody.FORM, type);

        AppApiInterface apiInterface = HttpClientProvider.getRetrofit().create(AppApiInterface.class);

        Call<ResponseBody> call = apiInterface.submitDocument(buildHeaderMap(true, false), fileType, documentType, requestFile, ApiConstants.getBaseUrl() + "SubmitDocument");

        // The payload echoed to listeners is type itself for "selfie" and route otherwise; for
        // example, type "selfie" gives "selfie", while type "passport" with route "front" gives
        // "front".
        final String returnDocumentType = type.equals("selfie") ? type : route;

        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.v(TAG, "submitDocument: onFailure", t);
                // Posts directly from the callback rather than through postToMain as the other
                // methods do; every outcome of this upload carries returnDocumentType.
                NotificationCenter.getInstance().postNotification(requestId, Boolean.FALSE, Boolean.FALSE, returnDocumentType);
            }

            @Override
            public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {

                try {

                    if (response.isSuccessful() && response.body() != null) {

                        JSONObject json = new JSONObject(response.body().string());

                        // Only a "result" field that reads as true gives (TRUE, TRUE); a missing
                        // or false field, an HTTP error or an exception gives (TRUE, FALSE).
                        if (json.has("result") && json.getBoolean("result")) {

                            NotificationCenter.getInstance().postNotification(requestId, Boolean.TRUE, Boolean.TRUE, returnDocumentType);

                        } else {
                            NotificationCenter.getInstance().postNotification(requestId, Boolean.TRUE, Boolean.FALSE, returnDocumentType);
                        }

                    } else {
                        NotificationCenter.getInstance().postNotification(requestId, Boolean.TRUE, Boolean.FALSE, returnDocumentType);
                    }

                } catch (Exception e) {
                    Log.e(TAG, "submitDocument: onResponse", e);

                    NotificationCenter.getInstance().postNotification(requestId, Boolean.TRUE, Boolean.FALSE, returnDocumentType);
                }
            }
        });

    }


    /**
     * Chains put calls into one HashMap; build2 returns that same map instance, so later puts on
     * the builder still change a map already passed on.
     */
    public static class ParamsBuilder {

        public Map<String, String> params = new HashMap<>();

        public ParamsBuilder() {

        }

        public ParamsBuilder put(String key, String value) {
            params.put(key, value);
            return this;
        }

        public Map<String, String> build2() {
            return params;
        }


    }
}
