package com.obbevel.blocks.master.blocks;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.obbevel.blocks.master.R;
import com.obbevel.common.sound.SoundType;
import com.obbevel.common.ui.Type;

import java.util.EnumMap;

/**
 * Images of the blocks mode's cell types (square cells), and the raw file of each sound for
 * every mode.
 */
public class ResourceHandler {
    private final Context ctx;
    private final EnumMap<Type, Integer> images = new EnumMap<>(Type.class);

    public ResourceHandler(Context ctx) {
        this.ctx = ctx;
        images.put(Type.BALL_0, R.drawable.ball_0);
        images.put(Type.BALL_1, R.drawable.sq_ball_1);
        images.put(Type.BALL_2, R.drawable.sq_ball_2);
        images.put(Type.BALL_3, R.drawable.sq_ball_3);
        images.put(Type.BALL_4, R.drawable.sq_ball_4);
        images.put(Type.BALL_5, R.drawable.sq_ball_5);
        images.put(Type.BONUS_0, R.drawable.sq_bonus_0);
        images.put(Type.BONUS_1, R.drawable.sq_bonus_1);
        images.put(Type.BONUS_2, R.drawable.sq_bonus_2);
    }

    /**
     * A new drawable for the type, or null for a type the mode does not draw.
     */
    public Drawable getResource(Type type) {
        Integer id = images.get(type);
        return id == null ? null : ctx.getResources().getDrawable(id);
    }

    public int getSoundResource(SoundType soundType) {
        switch (soundType) {
            case FIGURE_PLACED:
                return R.raw.placed;
            case LEVEL_DONE:
                return R.raw.level_done;
            default:
                return R.raw.level_failed;
        }
    }
}
