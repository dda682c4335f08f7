package android.paz.log;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

/**
 * Stand-in for the log-tag annotation of the app's logging library (not available): names the tag
 * a method logs under.
 */
@Target(ElementType.METHOD)
public @interface LocalLogTag {
    String value();
}
