/*
 * Holds the color resource ids and the styleable attribute arrays passed to
 * obtainStyledAttributes. Each int constant named after an array is a position in that array,
 * because TypedArray returns each attribute's value by its index in the requested array.
 */
package com.zallavex.lesscode.ui;

public final class ResourceIds {

    public static final class Colors {
        public static final int less_tint_invalidate_bg = 2131558717;
        public static final int less_tint_overlay_color = 2131558718;
        public static final int less_tint_override_color = 2131558719;
    }

    public static final class Styleable {

        public static final int[] RecyclerView = {
                16842948,
                16842993,
                2130772422,
                2130772423,
                2130772424,
                2130772425
        };
        /**
         * Indices are not declared in array order: spanCount 3 refers to the fourth entry and
         * reverseLayout 4 to the fifth.
         */
        public static final int RecyclerView_android_orientation = 0;
        public static final int RecyclerView_layoutManager = 2;
        public static final int RecyclerView_reverseLayout = 4;
        public static final int RecyclerView_spanCount = 3;
        public static final int RecyclerView_stackFromEnd = 5;

        public static final int[] LessTint = {
                2130772325,
                2130772326
        };
        /**
         * LessTint_less_tint_type 1 refers to the second entry, which LessImageView reads with a
         * default of 1.
         */
        public static final int LessTint_less_tint = 0;
        public static final int LessTint_less_tint_type = 1;

        public static final int[] SpaceDividerView = {
                2130772471,
                2130772472,
                2130772473,
                2130772474,
                2130772475
        };

        /**
         * If an array's entries are reordered, these index constants must change with it, or reads
         * will return the wrong attribute.
         */
        public static final int SpaceDividerView_spaceBottom = 3;
        public static final int SpaceDividerView_spaceColor = 4;
        public static final int SpaceDividerView_spaceLeft = 0;
        public static final int SpaceDividerView_spaceRight = 2;
        public static final int SpaceDividerView_spaceTop = 1;
    }
}
