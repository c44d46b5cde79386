package tv.tz.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import tv.tz.client.view.TypeAnswerButton;

/**
 *  Types of dialog buttons handled by the annotated callback method
 */

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface DialogButtonCallback {
    /**
     * Required element with no default, so every use must list its buttons. Runtime retention lets
     * the methods be found by reflection.
     */
    public TypeAnswerButton[] buttons();
}
