/*
 * Reads a font-family XML resource into the core font parser's entry types: a downloadable-font
 * request when the family names a provider authority, package and query, or else a list of local
 * font files. parseFontFamily moves an XmlPullParser forward, reading attributes through
 * obtainAttributes with the StyleableAttrs index arrays and recycling each TypedArray before going
 * on. readCertificates turns a certificate array resource into lists of Base64-decoded byte
 * arrays, and skipElement consumes unwanted subtrees by counting depth.
 */
package app.channel.list;

import android.content.res.Resources;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.util.Base64;
import android.util.TypedValue;
import android.util.Xml;

import androidx.core.content.res.FontResourcesParserCompat;
import androidx.core.provider.FontRequest;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class FontResourceParser {
    // Visibilidade privada
    private FontResourceParser() { }

    // Método de análise de família de fontes
    public static FontResourcesParserCompat.FamilyResourceEntry parseFontFamily(XmlResourceParser parser, Resources resources) throws IOException, XmlPullParserException {
        // Skips the prolog and text until the first start tag; reaching the end of the document
        // first means the XML has no elements.
        int eventType;
        do {
            eventType = parser.next();
        } while (eventType != XmlPullParser.START_TAG && eventType != XmlPullParser.END_DOCUMENT);

        if (eventType != XmlPullParser.START_TAG) {
            throw new XmlPullParserException("No start tag found");
        }

        // require throws unless the current event is a start tag named font-family.
        parser.require(XmlPullParser.START_TAG, null, "font-family");
        if (!parser.getName().equals("font-family")) {
            skipElement(parser);
            return null;
        }

        // Indexes follow the order of StyleableAttrs.FAMILY_ATTRIBUTES. Absent integers default to
        // 1 (index 3) and 500 (index 4).
        TypedArray typedArray = resources.obtainAttributes(Xml.asAttributeSet(parser), StyleableAttrs.FAMILY_ATTRIBUTES);
        String authority = typedArray.getString(0);
        String providerPackage = typedArray.getString(5);
        String query = typedArray.getString(6);
        String fallbackQuery = typedArray.getString(2);
        int certificatesId = typedArray.getResourceId(1, 0);
        int fetchStrategy = typedArray.getInteger(3, 1);
        int fetchTimeout = typedArray.getInteger(4, 500);
        String systemFontFamily = typedArray.getString(7);
        typedArray.recycle();

        // The provider branch needs all three of authority, package and query; with any missing,
        // the family is read as local files.
        if (authority != null && providerPackage != null && query != null) {
            // Análise de provedor
            while (parser.next() != XmlPullParser.END_TAG) {
                // Children of a provider family are skipped, so any font elements inside it are
                // ignored.
                skipElement(parser);
            }
            // A certificatesId of 0 yields an empty list, which both requests share.
            List<List<byte[]>> certificates = readCertificates(resources, certificatesId);
            // The fallback request reuses the provider and certificates, differs only in query,
            // and is null when no fallback query is set.
            FontRequest fallbackRequest = (fallbackQuery != null) ? new FontRequest(authority, providerPackage, fallbackQuery, certificates) : null;
            return new ProviderFontFamily(new FontRequest(authority, providerPackage, query, certificates), fallbackRequest, fetchStrategy, fetchTimeout, systemFontFamily);
        } else {
            // Análise de arquivos
            ArrayList<FontResourcesParserCompat.FontFileResourceEntry> files = new ArrayList<>();
            // Loops until the family's end tag; text and other non-start events are passed over.
            while (parser.next() != XmlPullParser.END_TAG) {
                if (parser.getEventType() != XmlPullParser.START_TAG) {
                    continue;
                }
                if (parser.getName().equals("font")) {
                    TypedArray fontAttributes = resources.obtainAttributes(Xml.asAttributeSet(parser), StyleableAttrs.FONT_ATTRIBUTES);
                    // Each value is read from its first index when present, else from its second,
                    // e.g. weight from 8 or else 1, defaulting to 400.
                    int weightValue = fontAttributes.hasValue(8) ? 8 : 1;
                    int fontWeight = fontAttributes.getInt(weightValue, 400);
                    int isItalicValue = fontAttributes.hasValue(6) ? 6 : 2;
                    // Italic only when the stored integer is exactly 1; an absent value gives 0,
                    // upright.
                    boolean isItalic = 1 == fontAttributes.getInt(isItalicValue, 0);
                    int ttcIndexValue = fontAttributes.hasValue(9) ? 9 : 3;
                    // Indexes 7 and 4 hold the font variation settings.
                    String variationSettings = fontAttributes.getString(fontAttributes.hasValue(7) ? 7 : 4);
                    int ttcIndex = fontAttributes.getInt(ttcIndexValue, 0);
                    // One index, the font's, supplies both its resource id and its file name.
                    int fontValue = fontAttributes.hasValue(5) ? 5 : 0;
                    int resourceId = fontAttributes.getResourceId(fontValue, 0);
                    String fileName = fontAttributes.getString(fontValue);
                    fontAttributes.recycle();
                    // Consumes any children of the font element up to its own end tag, so the
                    // outer loop resumes at the next sibling.
                    while (parser.next() != XmlPullParser.END_TAG) {
                        skipElement(parser);
                    }
                    files.add(new FontResourcesParserCompat.FontFileResourceEntry(fileName, fontWeight, isItalic, variationSettings, ttcIndex, resourceId));
                } else {
                    skipElement(parser);
                }
            }
            // A family with no font children returns null rather than an empty entry.
            if (files.isEmpty()) {
                return null;
            }
            return new FontResourcesParserCompat.FontFamilyFilesResourceEntry(files.toArray(new FontResourcesParserCompat.FontFileResourceEntry[0]));
        }
    }

    // Método para ler certificados
    public static List readCertificates(Resources resources, int resourceId) {
        if (resourceId == 0) {
            return Collections.emptyList();
        }

        TypedArray typedArray = resources.obtainTypedArray(resourceId);
        try {
            if (typedArray.length() == 0) {
                return Collections.emptyList();
            }

            ArrayList<List<byte[]>> result = new ArrayList<>();
            // The first entry's type picks the format: references mean a list of certificate sets,
            // each its own string array; otherwise the resource itself is one set of strings.
            // Example: two references, each to a one-string array, give two lists holding one byte
            // array each.
            if (typedArray.getType(0) == TypedValue.TYPE_REFERENCE) {
                for (int i = 0; i < typedArray.length(); i++) {
                    int certId = typedArray.getResourceId(i, 0);
                    // Entries that resolve to id 0 are skipped instead of adding an empty set.
                    if (certId != 0) {
                        String[] values = resources.getStringArray(certId);
                        ArrayList<byte[]> innerList = new ArrayList<>();
                        for (String value : values) {
                            innerList.add(Base64.decode(value, Base64.DEFAULT));
                        }
                        result.add(innerList);
                    }
                }
            } else {
                String[] stringArray = resources.getStringArray(resourceId);
                ArrayList<byte[]> innerList = new ArrayList<>();
                for (String value : stringArray) {
                    innerList.add(Base64.decode(value, Base64.DEFAULT));
                }
                result.add(innerList);
            }
            return result;
        } finally {
            // Recycled in finally, so the TypedArray is returned even when a lookup or Base64
            // decode throws.
            typedArray.recycle();
        }
    }

    // Método para pular um elemento
    public static void skipElement(XmlPullParser parser) throws IOException, XmlPullParserException {
        // Must be called with the parser on a start tag, which depth 1 stands for. For <a><b/></a>
        // from <a>: <b> raises depth to 2, </b> lowers it to 1, </a> to 0, leaving the parser on
        // </a>.
        int depth = 1;
        while (depth > 0) {
            switch (parser.next()) {
                case XmlPullParser.END_TAG:
                    depth--;
                    break;
                case XmlPullParser.START_TAG:
                    depth++;
                    break;
            }
        }
    }
}
