package at.rags.morpheus;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Annotations used on the fields of mapped resources.
 */
public class Annotations {

    /**
     * Marks a field as the JSON:API relationship of the given name. The field holds a Resource
     * subclass (to-one) or a List of one (to-many) and is never written among the attributes.
     */
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.FIELD)
    public @interface Relationship {
        String value();
    }
}
