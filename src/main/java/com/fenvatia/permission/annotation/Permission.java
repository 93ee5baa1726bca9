package com.fenvatia.permission.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a method that runs only once its permissions are granted (PermissionAspect).
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Permission {
    String[] permissions();

    boolean showRefuseDialog() default true;

    boolean isNecessary() default false;

    String refuseDialogMsg() default "";
}
