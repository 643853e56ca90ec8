/*
 * Builds an entity's comma-separated select list from its cached metadata, for use as the field
 * list of a data-service load.
 */
package kd.imc.bdm.common.util;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;

public class PropertieUtil {

    /**
     * The one-argument form leaves entry collections out.
     */
    public static String getAllPropertiesSplitByComma(String entityName) {
        return getAllPropertiesSplitByComma(entityName, false);
    }

    /**
     * @return 实体的全部属性，以逗号分隔；withEntries 时含分录
     */
    public static String getAllPropertiesSplitByComma(String entityName, boolean withEntries) {
        MainEntityType entityType = EntityMetadataCache.getDataEntityType(entityName);
        // A new list is used so that adding the entries never changes the list held by the
        // metadata.
        List<String> properties = new ArrayList<>(entityType.getProperties());
        if (withEntries) {
            properties.addAll(entityType.getEntries());
        }
        return String.join(",", properties);
    }
}
