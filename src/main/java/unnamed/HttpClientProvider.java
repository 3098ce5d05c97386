/*
 * Builds shared and one-off HTTP clients, each with 60-second connect, write and read timeouts.
 * getRetrofit creates one Retrofit instance on first use, with certificate pinning and the app's
 * base URL, and returns that instance on later calls. getHttpClient builds a new client on each
 * call from a builder that is created once. createRetrofit builds a fresh, unpinned Retrofit for
 * any base URL.
 */
package unnamed;

import androidx.annotation.NonNull;

import java.util.concurrent.TimeUnit;

import okhttp3.CertificatePinner;
import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

public class HttpClientProvider {
    public static Retrofit retrofit;

    public static Retrofit getRetrofit() {
        // Pins and timeouts go onto the shared clientBuilder only on the first call. Later calls
        // return the cached instance, so changes made to the builder afterward have no effect on
        // it.
        if (retrofit == null) {
            //Pinning Api client certificate
            clientBuilder.certificatePinner(new CertificatePinner.Builder()
                    .add("api.chat-backend.example", "sha256/ZcFgdVvhbi7PHmliBOVRgbKS3TvO7asVgBFjySfEOpc=")
                    .add("api.chat-backend.example", "sha256/YLh1dUR9y6Kja30RrAn7JKnbQG/uEtLMkBgFF2Fuihg=")
                    .add("api.chat-backend.example", "sha256/Vjs8r4z+80wjNcr1YKepWQboSIRi63WsWXhIMN+eWys=")
                    .build());

            clientBuilder.connectTimeout(60, TimeUnit.SECONDS);
            clientBuilder.writeTimeout(60, TimeUnit.SECONDS);
            clientBuilder.readTimeout(60, TimeUnit.SECONDS);
            retrofit = new Retrofit.Builder()
                    .baseUrl(ApiConstants.getBaseUrl())
                    .client(clientBuilder.build())
                    .build();
        }

        return retrofit;
    }

    public static OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();

    public static OkHttpClient.Builder customClientBuilder = null;

    public static OkHttpClient getHttpClient() {
        // The builder is configured once. Each call then builds a new OkHttpClient from it, so
        // changes made to the public builder show up in later clients.
        if(customClientBuilder == null) {
            customClientBuilder = new OkHttpClient.Builder();
            customClientBuilder.connectTimeout(60, TimeUnit.SECONDS);
            customClientBuilder.writeTimeout(60, TimeUnit.SECONDS);
            customClientBuilder.readTimeout(60, TimeUnit.SECONDS);
        }
        return customClientBuilder.build();
    }

    public static Retrofit createRetrofit(@NonNull String apiBaseUrl) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(60, TimeUnit.SECONDS);
        builder.writeTimeout(60, TimeUnit.SECONDS);
        builder.readTimeout(60, TimeUnit.SECONDS);
        return new Retrofit.Builder()
                .baseUrl(apiBaseUrl.endsWith("/") ? apiBaseUrl : (apiBaseUrl + "/"))
                .client(builder.build())
                .build();
    }
}
