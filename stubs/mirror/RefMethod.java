// Stand-in for the app-virtualisation engine's reflection mirrors, not a rebuild: one framework
// method looked up by name and called by reflection (receiver null for a static method).
package mirror;

import java.lang.reflect.Method;

public class RefMethod<T> {
    private Method method;

    public RefMethod(String className, String name, Class<?>... parameterTypes) {
        try {
            method = Class.forName(className).getDeclaredMethod(name, parameterTypes);
            method.setAccessible(true);
        } catch (Exception e) {
            method = null;
        }
    }

    /**
     * Null when the method is missing or the call fails.
     */
    @SuppressWarnings("unchecked")
    public T call(Object receiver, Object... args) {
        if (method == null) {
            return null;
        }
        try {
            return (T) method.invoke(receiver, args);
        } catch (Exception e) {
            return null;
        }
    }
}
