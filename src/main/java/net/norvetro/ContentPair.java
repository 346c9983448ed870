package net.norvetro;

/**
 * ContentPair holds one value for the horizontal and one for the vertical orientation.
 */
final class ContentPair
{
    public final Object vertical;
    public final Object horizontal;


    /**
     * Index constants for the Object[] constructor: 0 is vertical and 1 is horizontal.
     */
    public static int VERT = 0;
    public static int HORIZ = 1;

    /**
     * The horizontal value comes first, the reverse of the array indices.
     */
    public ContentPair(Object horiz, Object vert)
    {
        this.horizontal = horiz;
        this.vertical = vert;
    }

    public ContentPair(Object[] from)
    {
        this.horizontal = from[HORIZ];
        this.vertical = from[VERT];
    }
}
