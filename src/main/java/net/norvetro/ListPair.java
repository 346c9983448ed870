package net.norvetro;

import java.util.ArrayList;
import java.util.List;

/**
 * Two independent lists created empty; they are final, so only their contents change.
 */
final class ListPair {
    public final List left = new ArrayList();
    public final List right = new ArrayList();

    public ListPair() {
    }
}
