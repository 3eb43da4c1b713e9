/*
 * Marker annotation with no elements; Kotlin treats it as an opt-in requirement, so using a marked
 * declaration warns unless the caller opts in.
 */
package app.deprecation;

import kotlin.RequiresOptIn;
import kotlin.SinceKotlin;

import kotlin.annotation.AnnotationRetention;
import kotlin.annotation.MustBeDocumented;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Class-file retention keeps the marker in compiled output for callers, but reflection cannot read
 * it at runtime.
 */
@MustBeDocumented
@kotlin.annotation.Retention(AnnotationRetention.BINARY)
@Documented
@Retention(RetentionPolicy.CLASS)
@SinceKotlin(version = "1.4")
@RequiresOptIn(level = RequiresOptIn.Level.WARNING)
public @interface DeprecationNotice {
}
