/*
 * Constant strings for the two custom permissions named under this app's package, so code can
 * refer to them without retyping.
 */
package fendarex.evo.evotrack;

public final class Manifest {
    public static final class permission {
        public static final String MAPS_RECEIVE = "fendarex.evo.evotrack.permission.MAPS_RECEIVE";
        public static final String C2D_MESSAGE = "fendarex.evo.evotrack.permission.C2D_MESSAGE";
    }
}
