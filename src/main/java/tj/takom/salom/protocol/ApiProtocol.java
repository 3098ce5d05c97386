/*
 * Encodes outgoing API calls as JSON envelopes and decodes incoming ones with Gson.
 * createApiRequest wraps a method and its params in an ApiRequest that carries version 1.0 and a
 * fresh uppercase UUID id. decodeResponse parses the text twice: first only the method field
 * through ApiMethod, then the whole envelope as an ApiResponse typed with the result class that
 * method uses. It then returns either the result or the error object. Both methods build Gson with
 * AnnotatedDeserializer registered for the whole ApiObject hierarchy.
 */
package tj.takom.salom.protocol;

import android.util.Log;

import app.utils.protocols.AnnotatedDeserializer;
import app.utils.protocols.ApiMethods;
import app.utils.protocols.ApiMethods.ApiObject;
import app.utils.protocols.ApiMethods.Request;
import app.utils.protocols.JsonRequired;
import app.utils.protocols.ProtocolMethods;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.util.UUID;

public class ApiProtocol {
    public static final String TAG = ApiProtocol.class.getSimpleName();

    /**
     * Error payload of a response; decodeResponse returns it when result is absent, so the caller
     * gets either this or a result type from the same call.
     */
    public static class ApiError implements ApiMethods.ApiObject {
        public Integer id;
        public String description;
        public String possibleCauses[];
        public String suggestedFixes[];

        public ApiError(){

        }

        public ApiError(Integer id, String description){
            this.id = id;
            this.description = description;
        }
    }


    /**
     * Incoming envelope. The method and result types are generic so one class serves every method,
     * and decodeResponse picks the concrete types through a TypeToken.
     */
    public static class ApiResponse<Method extends ProtocolMethods, Params extends ApiObject, Error extends ApiError>{
        @JsonRequired
        public double version = 1.0;
        public String id;
        @JsonRequired
        public Method method;
        public Params result;
        public Error error;
    }

    public static class ApiRequest<Method extends ProtocolMethods, Params extends ApiMethods.ApiObject> {
        @JsonRequired
        public double version = 1.0;
        /**
         * Each request gets a new random UUID in upper case as its id when it is constructed.
         */
        @JsonRequired
        public String id = UUID.randomUUID().toString().toUpperCase();
        @JsonRequired
        public Method method;
        @JsonRequired
        public Params params;

        public ApiRequest(Method method, Params params) {
            this.method = method;
            this.params = params;
        }
    }

    /**
     * Minimal view of an envelope that reads only the method, used to choose the typed parse
     * before the full one.
     */
    public static class ApiMethod implements ApiObject{
        @JsonRequired
        public ProtocolMethods method;
    }

    public static ApiMethods.ApiObject decodeResponse(String text){
        try{
            Gson gson = new GsonBuilder().registerTypeHierarchyAdapter(ApiObject.class,
                    new AnnotatedDeserializer<ApiObject>()).create();

            // An unknown method name, a missing method field or any parse failure ends at the null
            // return below, since the switch has no default and exceptions are only logged.
            ApiMethod method = gson.fromJson(text, ApiMethod.class);
            Log.d(TAG, "receivedData: "+method.method);
            if (method.method != null)
                switch (method.method) {
                    // sendCode and sendCodeSMS share SendCode.Result, and validateCode and signIn
                    // share SignIn.Result. Each case returns result when present, else error,
                    // which may itself be null.
                    case sendCode:
                        ApiResponse<ProtocolMethods,  Request.SendCode.Result, ApiError>
                                responseResult = gson.fromJson(text, new TypeToken<ApiResponse<ProtocolMethods, Request.SendCode.Result, ApiError>>(){}.getType());
                        if (responseResult != null)
                            return responseResult.result != null ? responseResult.result : responseResult.error;
                        break;
                    case resendCode:
                        ApiResponse<ProtocolMethods,  Request.ResendCode.Result, ApiError>
                                resendCode = gson.fromJson(text, new TypeToken<ApiResponse<ProtocolMethods, Request.ResendCode.Result, ApiError>>(){}.getType());
                        if (resendCode != null)
                            return resendCode.result != null ? resendCode.result : resendCode.error;
                        break;
                    case sendCodeSMS:
                        ApiResponse<ProtocolMethods,  Request.SendCode.Result, ApiError>
                                sendCodeSMS = gson.fromJson(text, new TypeToken<ApiResponse<ProtocolMethods, Request.SendCode.Result, ApiError>>(){}.getType());
                        if (sendCodeSMS != null)
                            return sendCodeSMS.result != null ? sendCodeSMS.result : sendCodeSMS.error;
                        break;
                    case validateCode:
                        ApiResponse<ProtocolMethods,  Request.SignIn.Result, ApiError>
                                validateCode = gson.fromJson(text, new TypeToken<ApiResponse<ProtocolMethods, Request.SignIn.Result, ApiError>>(){}.getType());
                        if (validateCode != null)
                            return validateCode.result != null ? validateCode.result : validateCode.error;
                        break;
                    case signIn:
                        ApiResponse<ProtocolMethods,  Request.SignIn.Result, ApiError>
                                signIn = gson.fromJson(text, new TypeToken<ApiResponse<ProtocolMethods, Request.SignIn.Result, ApiError>>(){}.getType());
                        if (signIn != null)
                            return signIn.result != null ? signIn.result : signIn.error;
                        break;
                }
        }catch (Exception e){
            Log.e(TAG, "decodeResponse: "+e.getMessage());
        }
        return null;
    }

    /**
     * Returns an empty string instead of throwing when serialization fails, so the caller must
     * check for it before sending.
     */
    public static String createApiRequest(ProtocolMethods method, ApiObject params) {
        try{
            Gson gson =  new GsonBuilder().registerTypeHierarchyAdapter(ApiObject.class,
                    new AnnotatedDeserializer<ApiObject>()).create();
            ApiRequest<ProtocolMethods, ApiObject> request = new ApiRequest<>(method, params);
            return gson.toJson(request);
        }catch (Exception e){
            Log.e(TAG, "createApiRequest: "+e.getMessage());
        }
        return "";
    }
}
