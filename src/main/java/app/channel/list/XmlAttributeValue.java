/*
 * Reads one custom attribute from an XML tag into a typed holder. parseAttributes pulls a name and
 * one typed value from the tag's styled attributes, records a type code, and stores a new holder
 * under that name; setValue maps the code through MessageBuilder.ordinalOf to pick the field that
 * receives the value.
 */
package app.channel.list;

import android.content.Context;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.util.TypedValue;
import android.util.Xml;

import java.util.HashMap;

public final class XmlAttributeValue {
    public boolean boolValue;
    public int colorValue;
    public float floatValue;
    public int intValue;
    public int type;
    /**
     * parseAttributes sets this only when the tag supplies the index-10 name.
     */
    public boolean stringMode = false;
    public String stringValue;

    /**
     * Copies only the type from the given holder; stringMode stays false and obj must match that
     * type's class in setValue.
     */
    public XmlAttributeValue(XmlAttributeValue customVar, Object obj) {
        this.type = customVar.type;
        setValue(obj);
    }

    public XmlAttributeValue() {
    }

    public static void parseAttributes(Context context, XmlResourceParser xmlResourceParser, HashMap hashMap) {
        TypedArray obtainStyledAttributes = context.obtainStyledAttributes(Xml.asAttributeSet(xmlResourceParser), StyleableAttrs.CUSTOM_ATTRIBUTE);
        int indexCount = obtainStyledAttributes.getIndexCount();
        boolean stringMode = false;
        String name = null;
        Object value = null;
        int type = 0;
        // Later indexes overwrite earlier ones, so at most one name and one value survive the loop
        // and each call adds at most one entry.
        for (int i = 0; i < indexCount; i++) {
            int index = obtainStyledAttributes.getIndex(i);
            if (index == 0) {
                String string = obtainStyledAttributes.getString(index);
                if (string != null && string.length() > 0) {
                    // Upper-cases the first letter, e.g. "color" becomes "Color"; an empty string
                    // is kept as is.
                    string = Character.toUpperCase(string.charAt(0)) + string.substring(1);
                }
                name = string;
            } else if (index == 10) {
                stringMode = true;
                name = obtainStyledAttributes.getString(index);
            } else if (index == 1) {
                value = Boolean.valueOf(obtainStyledAttributes.getBoolean(index, false));
                type = 6;
            } else if (index == 3) {
                value = Integer.valueOf(obtainStyledAttributes.getColor(index, 0));
                type = 3;
            } else if (index == 2) {
                value = Integer.valueOf(obtainStyledAttributes.getColor(index, 0));
                type = 4;
            } else if (index == 7) {
                // Index 7 passes the read dimension through applyDimension as dip with the display
                // metrics, while index 4 below keeps getDimension's result; both record type 7.
                value = Float.valueOf(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, obtainStyledAttributes.getDimension(index, 0.0f), context.getResources().getDisplayMetrics()));
                type = 7;
            } else if (index == 4) {
                value = Float.valueOf(obtainStyledAttributes.getDimension(index, 0.0f));
                type = 7;
            } else if (index == 5) {
                value = Float.valueOf(obtainStyledAttributes.getFloat(index, Float.NaN));
                type = 2;
            } else if (index == 6) {
                value = Integer.valueOf(obtainStyledAttributes.getInteger(index, -1));
                type = 1;
            } else if (index == 9) {
                value = obtainStyledAttributes.getString(index);
                type = 5;
            } else if (index == 8) {
                // Falls back to the raw integer when the value is not a resource reference, and to
                // -1 when neither is set.
                int resourceId = obtainStyledAttributes.getResourceId(index, -1);
                if (resourceId == -1) {
                    resourceId = obtainStyledAttributes.getInt(index, -1);
                }
                value = Integer.valueOf(resourceId);
                type = 8;
            }
        }
        // A tag missing either a name or a value adds nothing; a repeated name replaces the
        // earlier holder in the map.
        if (name != null && value != null) {
            XmlAttributeValue customVar = new XmlAttributeValue();
            customVar.type = type;
            customVar.stringMode = stringMode;
            customVar.setValue(value);
            hashMap.put(name, customVar);
        }
        // Recycled only after every read, since the TypedArray must not be used once returned.
        obtainStyledAttributes.recycle();
    }

    public final void setValue(Object obj) {
        // Each case casts obj to its field's class, so a mismatched value throws
        // ClassCastException; an ordinal outside 0 to 7 stores nothing.
        switch (MessageBuilder.ordinalOf(this.type)) {
            case 0:
            case 7:
                this.intValue = ((Integer) obj).intValue();
                return;
            case 1:
                this.floatValue = ((Float) obj).floatValue();
                return;
            case 2:
            case 3:
                this.colorValue = ((Integer) obj).intValue();
                return;
            case 4:
                this.stringValue = (String) obj;
                return;
            case 5:
                this.boolValue = ((Boolean) obj).booleanValue();
                return;
            case 6:
                this.floatValue = ((Float) obj).floatValue();
                return;
            default:
                return;
        }
    }
}
