package com.torleria.nativeapp.data;

import kotlin.enums.EnumEntriesKt;

/**
 * The eight enamel families; each carries its own solid, soft, deep and tint colour.
 */
public enum EnamelFamily {

    /**
     * Colours are signed ints because an opaque ARGB value has its top bit set, so -2541029 is
     * 0xFFD93A1B. Arguments run solid, soft, deep, tint.
     */
    TOMATO(-2541029, -137761, -7593456, -890290),

    CHILI(-1152494, -6189, -7718652, -26038),

    SAFFRON(-674546, -3904, -9549312, -11174),

    LEAF(-12742334, -2034984, -14853590, -9650838),

    ROSE(-2078092, -138262, -7725246, -885606),

    BLUEBERRY(-13936717, -2037252, -15323285, -10778915),

    AUBERGINE(-10671255, -990988, -13298369, -7645792),

    TEAL(-15763858, -2691094, -16105668, -13326436);

    /**
     * Built once at class initialisation, so getEntries returns this same object on every call.
     */
    private static final kotlin.enums.EnumEntries<EnamelFamily> $ENTRIES = EnumEntriesKt.enumEntries(values());

    /**
     * Each constant passes its four colours in the order solid, soft, deep, tint.
     */
    EnamelFamily(int solid, int soft, int deep, int tint) {
        this.solid = solid;
        this.soft = soft;
        this.deep = deep;
        this.tint = tint;
    }

    public static kotlin.enums.EnumEntries<EnamelFamily> getEntries() {
        return $ENTRIES;
    }

    /** The solid colour, as an ARGB colour int. */
    public final int getSolid() { return solid; }

    /** The soft colour, as an ARGB colour int. */
    public final int getSoft() { return soft; }

    /** The deep colour, as an ARGB colour int. */
    public final int getDeep() { return deep; }

    /** The tint colour, as an ARGB colour int. */
    public final int getTint() { return tint; }

    // region declarations

    /** The solid colour; see {@link #getSolid}. */
    private final int solid;

    /** The soft colour; see {@link #getSoft}. */
    private final int soft;

    /** The deep colour; see {@link #getDeep}. */
    private final int deep;

    /** The tint colour; see {@link #getTint}. */
    private final int tint;

    // endregion

}
