package unnamed;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

/**
 * Turns a Call<R> into some other type T.
 */
public interface CallAdapter<R,T>{
    T adapt(Call<R> call);
    Type getResponseType();

    public abstract class CallAdapterFactory {


        public abstract CallAdapter<?,?> get(Type returnType, Annotation[] annotations, ApiClient retrofit);

        /**
         * Delegates to TypeUtils to get the raw class of a type.
         */
        public static Class<?> getRawType(Type type){
            return TypeUtils.getRawType(type);
        }
    }
}
