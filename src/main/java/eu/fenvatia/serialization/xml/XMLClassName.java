/*
 * Runtime-retained method annotation with no members, so it only marks a method; its presence can
 * be read by reflection.
 */
package eu.fenvatia.serialization.xml;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.METHOD})			// method annotation
@Retention(RetentionPolicy.RUNTIME)		// keep annotation by runtime
public @interface XMLClassName {
	
}
