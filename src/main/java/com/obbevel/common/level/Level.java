package com.obbevel.common.level;

/**
 * A level of a game played through ICommonHandler; the blocks game keeps its levels per mode
 * and reports none here.
 */
public interface Level {
}
