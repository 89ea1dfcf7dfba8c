package com.obbevel.blocks.master.triga.figures;

/**
 * A triga figure whose cells are given from outside: generated, built in or restored.
 */
public class RandomFigure extends Figure {
}
