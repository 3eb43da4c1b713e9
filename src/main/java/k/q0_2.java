package k;

/** Marker annotation used across the applog library. */
public @interface q0_2 {
}
