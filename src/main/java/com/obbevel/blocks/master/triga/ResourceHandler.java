package com.obbevel.blocks.master.triga;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.obbevel.blocks.master.R;
import com.obbevel.common.ui.Type;

import java.util.EnumMap;

/**
 * Images of the triga mode's cell types: free cells are triangles pointing up (LEVEL_0) or down
 * (BALL_0, BALL_0_ALTER). The figure colours have one form for both ways up, so they are discs
 * that sit inside either triangle.
 */
public class ResourceHandler {
    private final Context ctx;
    private final EnumMap<Type, Integer> images = new EnumMap<>(Type.class);

    public ResourceHandler(Context ctx) {
        this.ctx = ctx;
        images.put(Type.LEVEL_0, R.drawable.ball_0_triga);
        images.put(Type.BALL_0, R.drawable.ball_1_triga);
        images.put(Type.BALL_0_ALTER, R.drawable.ball_1_triga);
        images.put(Type.BALL_1, R.drawable.tri_ball_1);
        images.put(Type.BALL_2, R.drawable.tri_ball_2);
        images.put(Type.BALL_3, R.drawable.tri_ball_3);
        images.put(Type.BALL_4, R.drawable.tri_ball_4);
        images.put(Type.BALL_5, R.drawable.tri_ball_5);
        images.put(Type.BONUS_0, R.drawable.tri_bonus_0);
        images.put(Type.BONUS_1, R.drawable.tri_bonus_1);
        images.put(Type.BONUS_2, R.drawable.tri_bonus_2);
    }

    /**
     * A new drawable for the type, or null for a type the mode does not draw.
     */
    public Drawable getResource(Type type) {
        Integer id = images.get(type);
        return id == null ? null : ctx.getResources().getDrawable(id);
    }
}
