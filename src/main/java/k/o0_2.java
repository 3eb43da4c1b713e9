package k;

/** Marker annotation used across the applog library. */
public @interface o0_2 {
}
