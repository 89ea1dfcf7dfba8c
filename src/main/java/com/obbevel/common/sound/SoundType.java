package com.obbevel.common.sound;

/**
 * The sounds SoundManager plays, each with the id that playSound takes.
 */
public enum SoundType {
    FIGURE_PLACED(1), LEVEL_DONE(3), LEVEL_FAILED(4);

    final int id;

    SoundType(int id) {
        this.id = id;
    }
}
