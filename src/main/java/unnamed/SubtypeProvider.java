package unnamed;

import android.content.res.XmlResourceParser;
import android.view.inputmethod.InputMethodSubtype;

import com.rendalia.ime.MainApp;
import com.rendalia.ime.latin.R;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.List;

/**
 * LatinIME's subtypes as res/xml/method.xml declares them.
 */
public class SubtypeProvider {
    private static final String NS = "http://schemas.android.com/apk/res/android";

    private List<InputMethodSubtype> declared;

    public static SubtypeProvider getInstance() {
        return MainApp.getInstance().get(SubtypeProvider.class);
    }

    /**
     * The declared subtypes in their order, read on first use.
     */
    synchronized List<InputMethodSubtype> declared() {
        if (declared == null) {
            List<InputMethodSubtype> list = new ArrayList<>();
            XmlResourceParser xml = MainApp.getAppContext().getResources().getXml(R.xml.method);
            try {
                for (int e = xml.next(); e != XmlPullParser.END_DOCUMENT; e = xml.next()) {
                    if (e == XmlPullParser.START_TAG && "subtype".equals(xml.getName())) {
                        list.add(SubtypeFactory.create(xml.getAttributeResourceValue(NS, "label", 0),
                                xml.getAttributeResourceValue(NS, "icon", 0), xml.getAttributeValue(NS, "imeSubtypeLocale"),
                                xml.getAttributeValue(NS, "imeSubtypeMode"), xml.getAttributeValue(NS, "imeSubtypeExtraValue"),
                                false, false, 0));
                    }
                }
            } catch (Exception e) {
                throw new IllegalStateException("res/xml/method.xml unreadable", e);
            } finally {
                xml.close();
            }
            declared = list;
        }
        return declared;
    }

    /**
     * The first declared subtype (en_US), for when nothing else applies.
     */
    public InputMethodSubtype fallback() {
        return declared().get(0);
    }
}
