/*
 * Holds a shared static Protector reference, whose interface declares no methods, beside a static
 * decode helper.
 */
package app.core;

public class ProtectorHolder {
    public static Protector protector;

    public interface Protector {
    }

    /** Stand-in for the hidden-data decoder: it decodes nothing and hands back what it is given. */
    public static String decode(String data) {
        return data;
    }
}
