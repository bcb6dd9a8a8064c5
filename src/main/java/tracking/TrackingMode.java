package tracking;

/** What a drag in GlBaseView does. */
public enum TrackingMode {
    TM_NONE, TM_SPIN, TM_PAN, TM_ZOOM
}
