/*
 * Static helpers that find a method or field declared on a class by name through reflection and
 * mark it accessible, so callers can invoke, read or write private members. The Object overloads
 * just use the object's runtime class.
 */
package com.dorvavio.droid.common.utils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * This class is used to manipulate access modifiers of class attributes and functions.
 */
public class AccessModifierManipulator {

    /**
     * Private constructor to prevent instantiation.
     */
    private AccessModifierManipulator() {
    }

    /**
     * Return a matching method with the right access modifiers thanks to reflexivity.
     * @param objectClass : The class which contains the method we want to access.
     * @param methodName : The method name.
     * @param parameterTypes : Parameters if needed by the methodName.
     * @return A method with public access modifier.
     * @throws NoSuchMethodException
     */
    public static Method getPublicMethod(Class objectClass, String methodName, Class... parameterTypes)
            throws NoSuchMethodException {

        // Force any method to be accessible by using reflection. Once set accessible,
        // the runtime access checks are skipped for this method.
        Method methodTemp = objectClass.getDeclaredMethod(methodName, parameterTypes);
        // getDeclaredMethod searches only the given class itself, not its superclasses, so an
        // inherited method throws NoSuchMethodException; the parameter types must match the
        // declaration exactly.
        methodTemp.setAccessible(true);
        return methodTemp;
    }

    /**
     * Return a matching method with the right access modifiers thanks to reflexivity.
     * @see See the complete description above.
     */
    public static Method getPublicMethod(Object object, String methodName, Class... parameterTypes)
            throws NoSuchMethodException {

        // Uses the runtime class, so for a subclass instance a private method declared only on the
        // parent is not found.
        return getPublicMethod(object.getClass(), methodName, parameterTypes);
    }

    /**
     * Return a matching variable with the right access modifiers thanks to reflexivity.
     * @param objectClass : The class which contains the variable we want to access.
     * @param variableName : The variable name.
     * @return A variable with public access modifier.
     * @throws NoSuchFieldException
     */
    public static Field getPublicVariable(Class objectClass, String variableName)
            throws NoSuchFieldException {

        // As with methods, only fields declared directly on objectClass are found and inherited
        // ones raise NoSuchFieldException; the returned Field still needs an instance for get or
        // set unless it is static.
        Field fieldTemp = objectClass.getDeclaredField(variableName);
        fieldTemp.setAccessible(true);
        return fieldTemp;
    }

    /**
     * Return a matching variable with the right access modifiers thanks to reflexivity.
     * @see See the complete description above.
     */
    public static Field getPublicVariable(Object object, String variableName)
            throws NoSuchFieldException {

        // Resolves against the object's runtime class, not the declared type of the reference.
        return getPublicVariable(object.getClass(), variableName);
    }
}
