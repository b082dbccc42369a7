// Stand-in for the Cosmic platform's metadata service (kd.bos); see STANDIN.md section 1.
package kd.bos.servicehelper;

import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;

public class MetadataServiceHelper {

    public static MainEntityType getDataEntityType(String number) {
        return EntityMetadataCache.find(number);
    }
}
