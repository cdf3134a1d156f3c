package com.prisario.music.entity;

/**
 * An equalizer effect (preset). Type 1 is the user-defined effect, 0 a built-in one; built-in
 * ids run from 2 upward, matching their icons.
 */
public class Effect {
    private final int id;
    private final String name;
    private final int type;

    public Effect(int id, String name, int type) {
        this.id = id;
        this.name = name;
        this.type = type;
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
}
