/*
 * Location of a banner docked to one screen edge, holding the edge number (1 to 4) and a
 * width-to-height ratio for each orientation; both are checked on construction.
 */
package net.norvetro;

final class SideLocation extends LocationData
{
    public final int side;
    public final ContentPair ratio;

    public SideLocation(int side, ContentPair widthToHeightRatio)
    {
        switch (side)
        {
            case 1:  // LEFT
            case 2:  // RIGHT
            case 3:  // BOTTOM
            case 4:  // TOP
                break;
            default:
                throw new IllegalArgumentException("Argument 'side' must be either " +
                                                   "LEFT, RIGHT, BOTTOM or TOP");
        }

        // Both ratios must be Floats above zero, so SideLocationParser's default of -1, used when
        // neither orientation has a scale, is rejected here.
        if (((Float)widthToHeightRatio.horizontal) <= 0 || ((Float)widthToHeightRatio.vertical) <= 0)
            throw new IllegalArgumentException("Argument 'widthToHeightRatio' " +
                                               "must be greater then zero");

        this.side = side;
        this.ratio = widthToHeightRatio;
    }

    @Override
    public final boolean isActive()
    {
        return false;
    }

    @Override
    protected final boolean isSameAs(LocationData data)
    {
        // Any side location or ready-rotation location counts as the same, whatever its edge.
        return (data instanceof SideLocation) || (data instanceof ReadyRotationLocation);
    }
}
