/*
 * Marker annotation with no attributes, kept at runtime and allowed only on methods, so
 * LogTestAspect's execution pointcut can select them.
 */
package tv.tz.client.jdbc.transaction;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Target({ElementType.METHOD})
@Inherited
@Retention(RetentionPolicy.RUNTIME)
public @interface LogTest {

}
