package es.elnefen.utils;

public class MathManager {

    /**
     * TRUE si a es múltiplo de b; con b = 0 (valor no dado) solo lo es 0.
     */
    public static boolean esMultiplo(int a, int b) {
        // Testing b first avoids the ArithmeticException that a % 0 throws.
        return b == 0 ? a == 0 : a % b == 0;
    }
}
