package k;

/** Marker annotation used across the applog library. */
public @interface m1_2 {
}
