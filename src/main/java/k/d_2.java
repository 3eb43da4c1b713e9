package k;

/** Marker annotation used across the applog library. */
public @interface d_2 {
}
