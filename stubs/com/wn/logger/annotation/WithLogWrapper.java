/*
 * Stand-in for the maker's marker annotation: it marks an interface that has a logging decorator in its factory.
 */
package com.wn.logger.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.SOURCE)
@Target(ElementType.TYPE)
public @interface WithLogWrapper {
}
