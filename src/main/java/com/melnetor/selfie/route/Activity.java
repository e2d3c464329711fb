package com.melnetor.selfie.route;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Names the route path of a screen. No router reads it here; the host starts the screen.
 */
@Retention(RetentionPolicy.CLASS)
@Target(ElementType.TYPE)
public @interface Activity {
    /**
     * CLASS retention keeps this value in the class file but not for reflection at run time.
     */
    String path();
}
