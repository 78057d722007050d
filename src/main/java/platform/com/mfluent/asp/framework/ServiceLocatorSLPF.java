package platform.com.mfluent.asp.framework;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The app's objects that others look up by their type.
 */
public class ServiceLocatorSLPF {

    private static final Map<Class<?>, Object> sServices = new ConcurrentHashMap<Class<?>, Object>();

    public static <T> void bind(final T service, final Class<T> type) {
        sServices.put(type, service);
    }

    /**
     * The object bound to the type, or null when none is.
     */
    public static <T> T get(final Class<T> type) {
        return type.cast(sServices.get(type));
    }
}
