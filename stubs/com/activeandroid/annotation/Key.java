// Stand-in for ActiveAndroid's @Key (not served here): marks the field that identifies a row, so save() updates the row with the same key instead of adding one.
package com.activeandroid.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Key {

}
