package com.obbevel.blocks.master.hexa;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.obbevel.blocks.master.R;
import com.obbevel.common.ui.Type;

import java.util.EnumMap;

/**
 * Images of the hexa mode's cell types, all hexagons: free cells by stack height (LEVEL_0 to
 * LEVEL_4), the placed-cell background (BALL_0) and the figure colours.
 */
public class ResourceHandler {
    private final Context ctx;
    private final EnumMap<Type, Integer> images = new EnumMap<>(Type.class);

    public ResourceHandler(Context ctx) {
        this.ctx = ctx;
        images.put(Type.BALL_0, R.drawable.hex_ball_0);
        images.put(Type.LEVEL_0, R.drawable.level1);
        images.put(Type.LEVEL_1, R.drawable.hex_level_1);
        images.put(Type.LEVEL_2, R.drawable.hex_level_2);
        images.put(Type.LEVEL_3, R.drawable.hex_level_3);
        images.put(Type.LEVEL_4, R.drawable.hex_level_4);
        images.put(Type.BALL_1, R.drawable.hex_ball_1);
        images.put(Type.BALL_2, R.drawable.hex_ball_2);
        images.put(Type.BALL_3, R.drawable.hex_ball_3);
        images.put(Type.BALL_4, R.drawable.hex_ball_4);
        images.put(Type.BALL_5, R.drawable.hex_ball_5);
        images.put(Type.BONUS_0, R.drawable.hex_bonus_0);
        images.put(Type.BONUS_1, R.drawable.hex_bonus_1);
        images.put(Type.BONUS_2, R.drawable.hex_bonus_2);
    }

    /**
     * A new drawable for the type, or null for a type the mode does not draw.
     */
    public Drawable getResource(Type type) {
        Integer id = images.get(type);
        return id == null ? null : ctx.getResources().getDrawable(id);
    }
}
