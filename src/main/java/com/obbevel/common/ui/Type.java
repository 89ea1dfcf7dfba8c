package com.obbevel.common.ui;

/**
 * Cell and figure types. SHADOW and EMPTY are holes; BALL_0 is a free cell in blocks and the
 * background of placed cells; LEVEL_0..LEVEL_4 are free hexa cells (LEVEL_0 also triga's);
 * BALL_0_ALTER is the other-facing triga cell; BALL_1..BALL_5 and BONUS_0..BONUS_2 are figure
 * colours. Names are saved in level strings, so none may contain a comma.
 */
public enum Type {
    BALL_0, BALL_0_ALTER, BALL_1, BALL_2, BALL_3, BALL_4, BALL_5,
    BONUS_0, BONUS_1, BONUS_2,
    LEVEL_0, LEVEL_1, LEVEL_2, LEVEL_3, LEVEL_4,
    SHADOW, EMPTY;

    /**
     * Inverse of name(). A null name (a key that was never saved) gives null; an unknown name
     * throws IllegalArgumentException.
     */
    public static Type getTypeByName(String name) {
        return name == null ? null : valueOf(name);
    }
}
