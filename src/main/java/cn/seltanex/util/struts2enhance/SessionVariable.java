package cn.seltanex.util.struts2enhance;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/*
 * if you add this annotation to a field that has a getter or setter, it means:
 * 1.you don't have to put the session based variables in a map anymore. all
 * you need to do is simply declare the field with this annotation.
 * 2.the session variable will also be automatically updated from the field
 * before the result is rendered, and there is no more need for manually
 * updating the session
 * This annotation will only takes effect when SessionAwareInterceptor is
 * effective
 */

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface SessionVariable {

}
