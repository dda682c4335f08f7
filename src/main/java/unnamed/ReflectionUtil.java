/*
 * Reads a field by name through reflection, searching up the class chain so that private fields of
 * superclasses are found as well.
 */
package unnamed;

import java.lang.reflect.Field;

public final class ReflectionUtil {
    private ReflectionUtil() {
    }

    /**
     * The value of the named field (private ones too) declared by the target's class or a
     * superclass; NoSuchFieldException when none has it.
     */
    public static Object getField(Object target, String fieldName) throws Exception {
        // The search starts at the runtime class and stops at the first declaring class, so a
        // subclass field hides a same-named superclass field. A null target throws
        // NullPointerException here.
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(fieldName);
                // Only NoSuchFieldException is caught, so an access failure from setAccessible or
                // get is passed on to the caller.
                field.setAccessible(true);
                return field.get(target);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(fieldName);
    }
}
