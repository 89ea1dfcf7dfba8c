package com.obbevel.blocks.master.blocks.figures;

/**
 * A figure whose cells are given from outside: generated, built in or restored.
 */
public class RandomFigure extends Figure {
}
