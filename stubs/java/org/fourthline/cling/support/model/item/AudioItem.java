// Stand-in for the cling-support library (not served by the registry): a DIDL-Lite audio item.
package org.fourthline.cling.support.model.item;

import org.fourthline.cling.support.model.DIDLObject;
import org.fourthline.cling.support.model.Res;

public class AudioItem extends DIDLObject {

    public static final Class CLASS = new Class("object.item.audioItem");

    public AudioItem(String id, String parentID, String title, String creator, Res... resource) {
        super(id, parentID, title, creator, true, CLASS, resource);
    }
}
