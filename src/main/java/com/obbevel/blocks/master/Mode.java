package com.obbevel.blocks.master;

/**
 * The three game modes. Names are stored and matched in upper case.
 */
public enum Mode {
    BLOCKS, HEXA, TRIGA
}
