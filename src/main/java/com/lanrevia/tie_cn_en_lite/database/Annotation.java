/*
 * These annotations are kept at runtime so reflection can read them: Field and Id tag fields with
 * an optional string value and a DBFieldType that defaults to NONE, while Table carries only a
 * string value.
 */
package com.lanrevia.tie_cn_en_lite.database;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

public class Annotation {
	
	public static enum DBFieldType {
		NONE,
		DATE_TIMESTAMP,
		TABLE
	}
	
	@Retention(RetentionPolicy.RUNTIME)
	@Target(ElementType.FIELD)
	public @interface Field {
		public DBFieldType type() default DBFieldType.NONE;
		public String value() default "";
	}
	
	@Retention(RetentionPolicy.RUNTIME)
	@Target(ElementType.FIELD)
	public @interface Id {
		public DBFieldType type() default DBFieldType.NONE;
		public String value() default "";
	}
	
	@Retention(RetentionPolicy.RUNTIME)
	public @interface Table {
		public String value() default "";
	}

}
