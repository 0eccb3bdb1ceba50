/*
 * Annotation kept at runtime that ties the annotated element to one BindingTarget.
 */
package app.channel.list;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface TypeBinding {
    BindingTarget value();
}
