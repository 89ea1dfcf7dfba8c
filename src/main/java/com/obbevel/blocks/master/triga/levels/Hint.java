/*
 * Pairs a figure with the position where the generator placed it, and saves the pair as the figure
 * text, a colon and the position text.
 */
package com.obbevel.blocks.master.triga.levels;

import com.obbevel.blocks.master.triga.figures.Figure;

public class Hint {
	Figure fig;
	Generator.Pos pos;
	
	public Hint(Figure fig, Generator.Pos pos) {
		this.fig = fig;
		this.pos = pos;
	}
	
	public Figure getFig() {
		return fig;
	}
	
	public Generator.Pos getPos() {
		return pos;
	}
	
	
	public String toSaveString() {		
		return fig.toSaveString() + ":" + pos.toSaveString();
	}

	/**
	 * Splits at the first colon, so the figure's save text must contain no colon.
	 */
	public static Hint fromSaveString(String saveString) {
		String first = saveString.substring(0,saveString.indexOf(":"));
		String second = saveString.substring(saveString.indexOf(":")+1);
		return new Hint(Figure.fromSaveString(first), 
				Generator.Pos.fromSaveString(second));
	}


}
