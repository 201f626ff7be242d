// Stand-in for the cling-support library (not served by the registry): a comma separated list of protocol infos.
package org.fourthline.cling.support.model;

import java.util.ArrayList;

public class ProtocolInfos extends ArrayList<ProtocolInfo> {

    public ProtocolInfos(String s) {
        if (s != null) {
            for (String part : s.split(",")) {
                if (part.trim().length() > 0) {
                    add(new ProtocolInfo(part));
                }
            }
        }
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (ProtocolInfo info : this) {
            sb.append(sb.length() > 0 ? "," : "").append(info);
        }
        return sb.toString();
    }
}
