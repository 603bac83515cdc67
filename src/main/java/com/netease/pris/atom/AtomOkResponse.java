/*
 * Represents a pris:ok response element and keeps a direct reference to its pris:id child, so the
 * id can be read or replaced without searching the children.
 */
package com.netease.pris.atom;

import com.netease.xml.XmlElement;

public class AtomOkResponse extends XmlElement {
    private XmlElement idElement;

    public AtomOkResponse() {
        super("pris:ok");
    }

    @Override
    public XmlElement createChild(String name, String data) {
        XmlElement el = new XmlElement(name, data);
        // If several pris:id children arrive, the last one becomes idElement, and setId and getId
        // work on it.
        if (name != null && name.equals("pris:id")) {
            idElement = el;
        }
        return addChild(el);
    }

    public void setId(String id) {
        if (idElement == null) {
            createChild("pris:id", id);
        } else {
            idElement.setValue(id);
        }
    }

    public String getId() {
        return idElement != null ? idElement.getValue() : null;
    }
}
