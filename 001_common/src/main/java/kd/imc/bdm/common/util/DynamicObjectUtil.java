/*
 * Moves data out of DynamicObject records. copyDynamicObject builds a new object of the same
 * entity type and fills in the source's properties and entry rows. dynamicObject2Bean fills a
 * plain bean by matching field names to property names, using getDynamicObjectLongValue to convert
 * Long fields.
 */
package kd.imc.bdm.common.util;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.MainEntityType;

public class DynamicObjectUtil {

    public static DynamicObject copyDynamicObject(DynamicObject source) {
        MainEntityType entityType = source.getDataEntityType();
        DynamicObject target = new DynamicObject(entityType.getName());
        for (String property : entityType.getProperties()) {
            target.set(property, source.get(property));
        }
        for (String entry : entityType.getEntries()) {
            // Entry rows are added to the target's collection of the same name, after all
            // properties have been set.
            target.getDynamicObjectCollection(entry).addAll(source.getDynamicObjectCollection(entry));
        }
        return target;
    }

    /**
     * 按字段名填充 bean：businessSystemCode 取 business_system_code，其次 businesssystemcode
     */
    public static <T> T dynamicObject2Bean(Class<T> beanType, DynamicObject object) {
        try {
            // The bean needs a no-argument constructor. Otherwise the reflection error becomes an
            // IllegalArgumentException that names the bean type.
            T bean = beanType.newInstance();
            for (Field field : beanType.getDeclaredFields()) {
                // Static fields are skipped, so constants are never overwritten.
                if (Modifier.isStatic(field.getModifiers())) {
                    continue;
                }
                String name = field.getName();
                // Each capital letter gets an underscore before lowercasing, so callbackUrl
                // becomes callback_url.
                Object value = object.get(name.replaceAll("([A-Z])", "_$1").toLowerCase());
                if (value == null) {
                    // Fallback for columns written without underscores, such as invoicecode for
                    // invoiceCode.
                    value = object.get(name.toLowerCase());
                }
                // A field with no value under either name keeps its default, which is null for
                // object types.
                if (value == null) {
                    continue;
                }
                // Needed because the bean fields are private.
                field.setAccessible(true);
                if (field.getType() == Long.class) {
                    field.set(bean, getDynamicObjectLongValue(value));
                } else if (field.getType() == String.class) {
                    // String fields take the toString of whatever is stored, so a number becomes
                    // its decimal text.
                    field.set(bean, value.toString());
                } else {
                    // Other types are assigned as they are. A mismatched type makes Field.set
                    // throw IllegalArgumentException, which is not wrapped.
                    field.set(bean, value);
                }
            }
            return bean;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(beanType.getName(), e);
        }
    }

    /**
     * @return 引用对象的主键，或数值本身；空为 0
     */
    public static Long getDynamicObjectLongValue(Object value) {
        if (value instanceof DynamicObject) {
            // A reference object is reduced to its primary key first.
            value = ((DynamicObject) value).getPkValue();
        }
        // Null or empty text becomes 0, not null.
        if (value == null || "".equals(value)) {
            return 0L;
        }
        // Numbers are truncated to long, so 12.9 gives 12. Other values are parsed as text: "12"
        // gives 12, and "ab" throws NumberFormatException.
        return value instanceof Number ? ((Number) value).longValue() : Long.valueOf(value.toString());
    }
}
