package com.obbevel.blocks.master.hexa.figures;

/**
 * A hexa figure whose cells are given from outside: generated, built in or restored.
 */
public class RandomFigure extends Figure {
}
