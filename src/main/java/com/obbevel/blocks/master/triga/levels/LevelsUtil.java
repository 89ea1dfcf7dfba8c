package com.obbevel.blocks.master.triga.levels;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.obbevel.common.Game;
import com.obbevel.common.ui.Board;
import com.obbevel.common.ui.Cell;
import com.obbevel.common.ui.CellElem;
import com.obbevel.common.ui.CellShadow;
import com.obbevel.common.ui.Type;

import java.util.ArrayList;

/**
 * Turns a Level's type grid into board cells.
 */
public class LevelsUtil {
	/**
	 * Loops over level.getRows() and getCols(), so every row in the type grid needs at least
	 * getCols() entries. No cached shadow is passed, so each shadow cell builds its own drawable.
	 */
	public static void fillBoard(Context ctx, Game g, Board board, Level level) {
		ArrayList<ArrayList<Type>> level_data = level.getTypes();
		for (int i = 0; i < level.getRows(); i++) {
			ArrayList<Type> row = level_data.get(i);
			for (int j = 0; j < level.getCols(); j++) {
				Type type = row.get(j);
				Cell cell = LevelsUtil.buildCell(type, ctx, g, i, j, null);
				board.insert(i, j, cell);
			}
		}
	}
	/**
	 * Build new Cell for board with specified coordinates and Cell type
	 * @param elem - cell type
	 * @param ctx - saved application context
	 * @param g - saved game instance
	 * @param i - row
	 * @param j - col
	 * @param cachedShadow - shadow drawable to reuse, may be null
	 * @return cell - Cell instance
	 */
	public static Cell buildCell(Type elem, Context ctx, Game g, int i, int j, Drawable cachedShadow) {
		Cell cell = createCell(elem, ctx, g, i, j, cachedShadow);
		cell.setPadding(0.0);
		cell.setPaddingProc(0.0);
		return cell;
	}

	/**
	 * Create a cell of the given type; shadow and empty types give shadow cells,
	 * other types give element cells with a checkered alternate ball type
	 *
	 * @param type  - cell type
	 * @param ctx  - saved application context
	 * @param g  - saved game instance
	 * @param i  - row
	 * @param j  - col
	 * @param cachedShadow - shadow drawable to reuse, may be null
	 * @return constructed cell
	 */
	private static Cell createCell(Type type, Context ctx, Game g, int i, int j, Drawable cachedShadow) {
		Cell cell = null;
		// A null type throws NullPointerException here, before any case is matched.
		switch (type) {
			case SHADOW :
				if (cachedShadow != null) {
					cell = new CellShadow(ctx, g, i, j, cachedShadow);
				} else {
					cell = new CellShadow(ctx, g, i, j);
				}
				break;
			case EMPTY :
				if (cachedShadow != null) {
					cell = new CellShadow(ctx, g, i, j, cachedShadow);
				}  else {
					cell = new CellShadow(ctx, g, i, j);
				}
				break;
			default :
				// Together with the next check, any non-shadow type becomes BALL_0_ALTER when i +
				// j is odd. For example, (1,0) and (0,1) switch while (0,0) and (1,1) keep their
				// type, which gives a checkerboard. The original type of a switched cell is not
				// kept.
				if (j%2 == 0 && (i+1)%2 == 0) {
					type = Type.BALL_0_ALTER;
				}
				if ((j+1)%2 == 0 && (i+2)%2 == 0) {
					type = Type.BALL_0_ALTER;
				}
				cell = new CellElem(ctx, g, i, j, type);
			break;
		}
		return cell;
	}

}
