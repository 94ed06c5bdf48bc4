/*
 * Wraps a public, possibly null FaceInfo list; count() reports zero when it is null.
 */
package component.alivc.com.facearengine;

import java.util.ArrayList;

public class FaceItemList {
    public ArrayList<FaceInfo> items;

    public int count() {
        return items == null ? 0 : items.size();
    }
}
