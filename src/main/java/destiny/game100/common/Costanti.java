/*
 * Shared compile-time constants, read as static fields without an instance.
 */
package destiny.game100.common;

public class Costanti {
    /**
     * Minuti di attesa tra due usi della chiave
     */
    public static final int MINUTI_ATTESA_CHIAVE = 30;
}
