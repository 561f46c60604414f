/*
 * A tracking entry that also reads an offset attribute from its XML element and carries it through
 * cloning and its string form.
 */
package tv.freewheel.renderers.vast.model;

import org.w3c.dom.Element;

public class ProgressTracking extends Tracking {
    public String offsetString;

    public ProgressTracking clone() throws CloneNotSupportedException {
        return (ProgressTracking)super.clone();
    }

    public void parse(Element element) {
        super.parse(element);
        // With the DOM API, a missing offset attribute gives an empty string here rather than
        // null.
        offsetString = element.getAttribute("offset");
    }

    public String toString() {
        return String.format("[Tracking %s event=%s skipoffset=%s]",
                super.toString(), event, offsetString);
    }
}
