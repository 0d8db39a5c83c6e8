package com.brinevan.ptframe.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 加密的字段
 */
@Target(value = {ElementType.FIELD})
@Retention (RetentionPolicy.RUNTIME)
public @interface Password {

}
