package retrofit.converter;

import com.bluelinelabs.logansquare.LoganSquare;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.List;

import retrofit.mime.TypedByteArray;
import retrofit.mime.TypedInput;
import retrofit.mime.TypedOutput;

/**
 * A {@link Converter} which uses LoganSquare library for reading and writing
 * entities using the Json format.
 *
 */
public class LoganSquareConverter implements Converter {

    private static final String MIME_TYPE = "application/json; charset=UTF-8";


    /**
     * Parse the HTTPResponse as a Json object and convert the body in the Java object
     * @param body                              The response body
     * @param type                              The Type class
     * @return      The POJO object
     * @throws ConversionException
     */
    @Override
    public Object fromBody(TypedInput body, Type type) throws ConversionException {
        try {
            // special case of a parametrized list
            if (ParameterizedType.class.isAssignableFrom(type.getClass())) {
                // Every parameterized type is read as a JSON array, and only its first type
                // argument is used as the element class. It must be a plain Class, or the cast
                // fails.
                ParameterizedType parameterizedType = (ParameterizedType) type;

                // get the List object
                return LoganSquare.parseList(body.in(), (Class) parameterizedType.getActualTypeArguments()[0]);
            }
            return LoganSquare.parse(body.in(), (Class)type);
        } catch (Exception e) {
            throw new ConversionException(e);
        }
    }

    /**
     * Maps a given JavaBean to TypedOutput, which is then used as the request body payload
     * @param object                            The entity object
     * @return  The body as TypedOutput object
     */
    @Override
    public TypedOutput toBody(Object object) {
        try {
            // special case of a list
            if (List.class.isAssignableFrom(object.getClass())) {
                List objects = (List)object;

                // An empty list has no element to take a class from, so "[]" is written directly.
                if (objects.isEmpty()) {
                    return new TypedByteArray(MIME_TYPE, "[]".getBytes("UTF-8"));
                }

                // All elements are serialized as the class of the first one.
                Object firstObject = objects.get(0);
                return new TypedByteArray(MIME_TYPE, LoganSquare.serialize(objects, firstObject.getClass()).getBytes("UTF-8"));
            }
            return new TypedByteArray(MIME_TYPE, LoganSquare.serialize(object).getBytes("UTF-8"));
        } catch (Exception ex) {
            // This also wraps the failure from a null object's getClass().
            throw new RuntimeException(ex);
        }
    }
}
