/*
 * Holds the name of this package's C2D_MESSAGE permission as a constant.
 */
package es.briravel.ellegourmet;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "es.briravel.ellegourmet.permission.C2D_MESSAGE";
    }
}
