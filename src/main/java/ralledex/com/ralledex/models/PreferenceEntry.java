/*
 * Holds one saved preference so a backup can restore it with the right type.
 */
package ralledex.com.ralledex.models;

import java.io.Serializable;

/**
 * One preference in a settings backup: its key, which kind of value it holds and the value.
 */
public class PreferenceEntry implements Serializable {

    public enum VALUE_TYPE {
        BOOLEAN, INTEGER, STRING
    }

    public String key;
    public VALUE_TYPE valueType;
    /**
     * Boxed types, so the two value fields that do not match valueType can stay null.
     */
    public Boolean booleanValue;
    public Integer intValue;
    public String stringValue;
}
