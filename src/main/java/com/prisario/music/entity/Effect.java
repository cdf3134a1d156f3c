package com.prisario.music.entity;

/**
 * An equalizer effect (preset). Type 1 is the user-defined effect that band moves edit, 0 a
 * built-in one (ids 3 upward, matching their icons), 2 one the user saved under a name. Band
 * values are in millibels, one per band of the current band count.
 */
public class Effect {
    private final int id;
    private final String name;
    private final int type;
    private final int[] bandValues;

    public Effect(int id, String name, int type, int[] bandValues) {
        this.id = id;
        this.name = name;
        this.type = type;
        this.bandValues = bandValues;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }

    public int getBandValue(int band) {
        return band < bandValues.length ? bandValues[band] : 0;
    }

    public int[] getBandValues() {
        return bandValues;
    }
}
