/*
 * Builds a square group-chat avatar, 52dp on each side, from up to four user pictures tiled by
 * count, with a mask image laid over them. The pixel size is worked out once at construction from
 * the display density. setUsers removes all children and rebuilds them. One user fills the square,
 * two split it into left and right halves, three put a tall left tile beside two stacked right
 * tiles, and four make a 2x2 grid. Any other count, zero or more than four, adds no pictures, and
 * the mask is always added last.
 */
package com.renvanix.ui.social.chat;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.renvanix.R;
import com.renvanix.model.UserHandle;
import com.renvanix.ui.global.UserIconFetchableImageView;

import java.util.List;

public class MessageListIconFetchableImageView extends FrameLayout {

    /**
     * Each constructor sets this before init, because init multiplies by it.
     */
    private float density;

    private static final int FULL_WIDTH = 52;
    private static final int FULL_HEIGHT = 52;

    public MessageListIconFetchableImageView(final Context context) {
        super(context);
        density = context.getResources().getDisplayMetrics().density;

        init();
    }

    public MessageListIconFetchableImageView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;

        init();
    }

    public MessageListIconFetchableImageView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        density = context.getResources().getDisplayMetrics().density;

        init();
    }

    private int full_width;
    private int full_height;

    private void init() {
        // The cast truncates. At density 3 the side is 156px, and at density 1.5 it is 78px.
        full_width = (int) (FULL_WIDTH * density);
        full_height = (int) (FULL_HEIGHT * density);

        setWillNotDraw(false);
    }

    /**
     * The list must not be null. The mask drawable is added whatever the list holds.
     */
    public void setUsers(List<UserHandle> users) {
        removeAllViews();

        // An empty list has no first user, so no tiles are added and only the mask shows.
        final UserIconFetchableImageView topLeftIcon = users.isEmpty() ? null : new UserIconFetchableImageView(getContext(), users.get(0));

        if (topLeftIcon != null) {
            topLeftIcon.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        if (users.size() == 1) {
            // A single picture fills the whole icon
            final LayoutParams topLeft = new LayoutParams(full_width, full_height);
            topLeft.gravity = Gravity.CENTER;
            topLeftIcon.setLayoutParams(topLeft);
            addView(topLeftIcon);
        } else if (users.size() == 2) {
            final UserIconFetchableImageView topRightIcon = new UserIconFetchableImageView(getContext(), users.get(1));
            // Each half is one pixel narrower than half the width. At 156px a tile is 77 wide and
            // 155 tall, the two are pinned to opposite sides, and this leaves a 2px gap between
            // them and 1px free at the bottom.
            final LayoutParams topLeft = new LayoutParams(full_width / 2 - 1, full_height - 1);
            topLeft.gravity = Gravity.TOP | Gravity.LEFT;
            final LayoutParams topRight = new LayoutParams(full_width / 2 - 1, full_height - 1);
            topRight.gravity = Gravity.TOP | Gravity.RIGHT;
            topLeftIcon.setLayoutParams(topLeft);
            topRightIcon.setLayoutParams(topRight);
            // The left tile already got its scale type when it was created, so only the new tile
            // needs one.
            topRightIcon.setScaleType(ImageView.ScaleType.CENTER_CROP);

            addView(topLeftIcon);
            addView(topRightIcon);
        } else if (users.size() == 3) {
            final UserIconFetchableImageView topRightIcon = new UserIconFetchableImageView(getContext(), users.get(1));
            final UserIconFetchableImageView bottomRightIcon = new UserIconFetchableImageView(getContext(), users.get(2));

            final LayoutParams topLeft = new LayoutParams(full_width / 2 - 1, full_height - 1);
            topLeft.gravity = Gravity.TOP | Gravity.LEFT;

            // The right side holds two quarter tiles, 77x77 at density 3, pinned to the top and
            // bottom corners with a 2px gap between them.
            final LayoutParams topRight = new LayoutParams(full_width / 2 - 1, full_height / 2 - 1);
            topRight.gravity = Gravity.TOP | Gravity.RIGHT;

            final LayoutParams bottomRight = new LayoutParams(full_width / 2 - 1, full_height / 2 - 1);
            bottomRight.gravity = Gravity.BOTTOM | Gravity.RIGHT;

            topLeftIcon.setScaleType(ImageView.ScaleType.CENTER_CROP);
            topRightIcon.setScaleType(ImageView.ScaleType.CENTER_CROP);
            bottomRightIcon.setScaleType(ImageView.ScaleType.CENTER_CROP);

            topLeftIcon.setLayoutParams(topLeft);
            topRightIcon.setLayoutParams(topRight);
            bottomRightIcon.setLayoutParams(bottomRight);

            addView(topLeftIcon);
            addView(topRightIcon);
            addView(bottomRightIcon);
        } else if (users.size() == 4) {
            final UserIconFetchableImageView topRightIcon = new UserIconFetchableImageView(getContext(), users.get(1));
            final UserIconFetchableImageView bottomLeftIcon = new UserIconFetchableImageView(getContext(), users.get(2));
            final UserIconFetchableImageView bottomRightIcon = new UserIconFetchableImageView(getContext(), users.get(3));

            // Four quarter tiles, one in each corner, 77x77 at density 3, with 2px gaps in both
            // directions.
            final LayoutParams topLeft = new LayoutParams(full_width / 2 - 1, full_height / 2 - 1);
            topLeft.gravity = Gravity.TOP | Gravity.LEFT;

            final LayoutParams topRight = new LayoutParams(full_width / 2 - 1, full_height / 2 - 1);
            topRight.gravity = Gravity.TOP | Gravity.RIGHT;

            final LayoutParams bottomLeft = new LayoutParams(full_width / 2 - 1, full_height / 2 - 1);
            bottomLeft.gravity = Gravity.BOTTOM | Gravity.LEFT;

            final LayoutParams bottomRight = new LayoutParams(full_width / 2 - 1, full_height / 2 - 1);
            bottomRight.gravity = Gravity.BOTTOM | Gravity.RIGHT;

            topLeftIcon.setScaleType(ImageView.ScaleType.CENTER_CROP);
            topRightIcon.setScaleType(ImageView.ScaleType.CENTER_CROP);
            bottomLeftIcon.setScaleType(ImageView.ScaleType.CENTER_CROP);
            bottomRightIcon.setScaleType(ImageView.ScaleType.CENTER_CROP);

            topLeftIcon.setLayoutParams(topLeft);
            topRightIcon.setLayoutParams(topRight);
            bottomLeftIcon.setLayoutParams(bottomLeft);
            bottomRightIcon.setLayoutParams(bottomRight);

            addView(topLeftIcon);
            addView(topRightIcon);
            addView(bottomLeftIcon);
            addView(bottomRightIcon);
        }

        // FrameLayout draws children in the order they were added, so the mask goes on top. It is
        // added without layout params, so it gets the FrameLayout defaults of MATCH_PARENT on both
        // sides.
        final ImageView whiteMask = new ImageView(getContext());
        whiteMask.setImageResource(R.drawable.message_icon_mask);
        addView(whiteMask);

    }
}
