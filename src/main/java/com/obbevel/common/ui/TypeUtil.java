package com.obbevel.common.ui;

public class TypeUtil {

    /**
     * The type a triangle facing the other way takes: BALL_0 and BALL_0_ALTER swap; the figure
     * colours have no second form and stay as they are.
     */
    public static Type getAlterType(Type t) {
        if (t == Type.BALL_0) {
            return Type.BALL_0_ALTER;
        } else if (t == Type.BALL_0_ALTER) {
            return Type.BALL_0;
        }
        return t;
    }
}
