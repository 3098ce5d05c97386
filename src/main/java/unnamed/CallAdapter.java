package unnamed;

import com.google.gson.internal.$Gson$Types;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import retrofit2.Call;
import retrofit2.Retrofit;

/**
 * Turns a Call<R> into some other type T.
 */
public interface CallAdapter<R,T>{
    T adapt(Call<R> call);
    Type getResponseType();

    public abstract class CallAdapterFactory {


        public abstract CallAdapter<?,?> get(Type returnType, Annotation[] annotations, Retrofit retrofit);

        /**
         * Delegates to Gson's type helper to get the raw class of a type.
         */
        public static Class<?> getRawType(Type type){
            return $Gson$Types.getRawType(type);
        }
    }
}
