/*
 * Parses JSON into the requested type with a plain Gson, then walks the result's class and each
 * superclass and throws JsonParseException if any field tagged JsonRequired is still null. A
 * reflection error on one field is logged at SEVERE and that field is skipped.
 */
package app.utils.protocols;

import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.util.logging.Level;
import java.util.logging.Logger;

public class AnnotatedDeserializer<T> implements JsonDeserializer<T> {

    @Override
    public T deserialize(JsonElement je, Type type, JsonDeserializationContext jdc)
    throws JsonParseException {
        // A new default Gson has no adapters registered, so it never calls back into this
        // deserializer, and nested objects it builds are not checked for required fields.
        Object result = (new Gson()).fromJson(je, type);
        Class cls = result.getClass();
        // Inherited fields are included, so required fields of a superclass are tested too.
        for (Class c = cls; c != null; c = c.getSuperclass()) {
        Field[] fields = c.getDeclaredFields();
        for (Field field : fields) {
            JsonRequired annoRequired = field.getAnnotation(JsonRequired.class);
            if (annoRequired != null) {
                try {
                    field.setAccessible(true);
                    if (field.get(result) == null) {
                        throw new JsonParseException("Missing field in JSON: " + field.getName());
                    }
                } catch (IllegalArgumentException ex) {
                    Logger.getLogger(AnnotatedDeserializer.class.getName()).log(Level.SEVERE, null, ex);
                } catch (IllegalAccessException ex) {
                    Logger.getLogger(AnnotatedDeserializer.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        }
        }
        return (T) result;
    }
}
