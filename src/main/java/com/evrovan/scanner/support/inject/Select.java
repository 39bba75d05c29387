/*
 * Runtime-visible field annotation with a required selected string and an optional noSelected
 * string that defaults to empty.
 */
package com.evrovan.scanner.support.inject;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
public @interface Select {
    String selected();

    String noSelected() default "";
}
