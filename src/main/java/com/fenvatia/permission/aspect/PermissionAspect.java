/*
 * Intercepts each method annotated with @Permission and hands the annotation's permissions and
 * dialog options to the DuPermission builder instead of running the method straight away. The
 * method body runs later, from the PermissionCallback. When permissions are granted, it proceeds
 * and then reflectively calls the target's @PermissionGranted methods. When they are refused, it
 * calls the target's @PermissionDenied methods with the failed list and the permanently denied
 * list. The object the method was called on serves as the Context when it is one, and it is also
 * where those handlers are looked up and invoked.
 */
package com.fenvatia.permission.aspect;

import android.content.Context;

import com.fenvatia.permission.DuPermission;
import com.fenvatia.permission.PermissionCallback;
import com.fenvatia.permission.annotation.Permission;
import com.fenvatia.permission.annotation.PermissionDenied;
import com.fenvatia.permission.annotation.PermissionGranted;
import com.fenvatia.permission.bean.PermissionBean;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.reflect.MethodSignature;

/**
 * Description: Permission
 */
@Aspect
public class PermissionAspect {

    /**
     * The join point is captured in the callback. The annotated method therefore runs after the
     * request completes, not inline, and it never runs when permissions are refused.
     */
    @Around("execution(@com.fenvatia.permission.annotation.Permission * *(..))")
    public void aroundJoinPoint(final ProceedingJoinPoint joinPoint) {
        // An exception while reading the annotation or starting the request is printed and
        // swallowed, so the caller sees a normal return.
        try {
            MethodSignature methodSignature = (MethodSignature) joinPoint.getSignature();
            Method method = methodSignature.getMethod();
            //获取注解
            Permission annotation = method.getAnnotation(Permission.class);
            final boolean showRefuseDialog = annotation.showRefuseDialog();
            final boolean necessary = annotation.isNecessary();
            final String refuseDialogMsg = annotation.refuseDialogMsg();
            String[] permissions = annotation.permissions();

            // getThis() is the instance the annotated method was called on. It is both the Context
            // source and the target of the reflective calls below.
            final Object object = joinPoint.getThis();
            //获取上下文对象
            Context context = null;
            // Only an intercepted object that is itself a Context is passed on; otherwise with()
            // receives null.
            if (object instanceof Context) {
                context = (Context) object;
            }
            DuPermission
                    .with(context)
                    .showDialog(showRefuseDialog)
                    .necessary(necessary)
                    .modifyDialogMsg(refuseDialogMsg)
                    .permissions(permissions)
                    .request(
                            new PermissionCallback() {
                                @Override
                                public void hasPermission() {
                                    //执行拦截的方法
                                    try {
                                        // The original body runs first. A throwable from it is
                                        // printed and does not stop the @PermissionGranted methods
                                        // below from being called.
                                        joinPoint.proceed();
                                    } catch (Throwable throwable) {
                                        throwable.printStackTrace();
                                    }
                                    //获取调用的方法
                                    Class<?> clazz = object.getClass();
                                    // getDeclaredMethods covers only methods declared on the
                                    // object's own class, not inherited ones. setAccessible lets
                                    // private handlers be called.
                                    Method[] declaredMethods = clazz.getDeclaredMethods();
                                    if (declaredMethods.length == 0) return;
                                    for (Method declaredMethod : declaredMethods) {
                                        if (declaredMethod.isAnnotationPresent(PermissionGranted.class)) {
                                            declaredMethod.setAccessible(true);
                                            PermissionGranted annotation = declaredMethod.getAnnotation(PermissionGranted.class);
                                            if (annotation == null) return;
                                            try {
                                                // Each @PermissionGranted method is invoked with no
                                                // arguments, in whatever order reflection returned
                                                // them.
                                                declaredMethod.invoke(object);
                                            } catch (IllegalAccessException e) {
                                                e.printStackTrace();
                                            } catch (InvocationTargetException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                }

                                @Override
                                public void noPermissions(List<PermissionBean> failPermissions, List<PermissionBean> permanentDeniedPermissions) {
                                    //获取调用的方法
                                    Class<?> clazz = object.getClass();
                                    Method[] declaredMethods = clazz.getDeclaredMethods();
                                    if (declaredMethods.length == 0) return;
                                    for (Method declaredMethod : declaredMethods) {
                                        if (declaredMethod.isAnnotationPresent(PermissionDenied.class)) {
                                            declaredMethod.setAccessible(true);
                                            Class<?>[] types = declaredMethod.getParameterTypes();
                                            // A @PermissionDenied method must take exactly two
                                            // parameters. The first one found with another count
                                            // ends the whole scan, so later handlers are not
                                            // reached.
                                            if (types.length != 2) return;
                                            PermissionDenied annotation = declaredMethod.getAnnotation(PermissionDenied.class);
                                            if (annotation == null) return;
                                            try {
                                                // Arguments follow the order
                                                // PermissionFragment.resolveResult supplies: all
                                                // denied permissions first, then the permanently
                                                // denied subset.
                                                declaredMethod.invoke(object, failPermissions, permanentDeniedPermissions);
                                            } catch (IllegalAccessException e) {
                                                e.printStackTrace();
                                            } catch (InvocationTargetException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                }
                            }
                    );
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
