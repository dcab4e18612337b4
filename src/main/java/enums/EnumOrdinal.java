/*
 * Returns an enum constant's declaration index; a null value throws NullPointerException.
 */
package enums;

public final class EnumOrdinal {

    public static int ordinal(Enum<?> value) {
        return value.ordinal();
    }
}
